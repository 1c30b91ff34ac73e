package drawer;

/**
 * Implemented by the component that supplies the drawer's toggle delegate.
 */
public interface DrawerHost {
	
	public DrawerToggleDelegate getDrawerToggleDelegate();
	
}
