/*
 * Lets an implementer hand out the delegate an ActionBarDrawerToggle drives.
 */
package drawer;

import androidx.appcompat.app.ActionBarDrawerToggle;

public interface DrawerHost {
	
	public ActionBarDrawerToggle.Delegate getDrawerToggleDelegate();
	
}
