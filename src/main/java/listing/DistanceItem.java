/*
 * Distance list entry in which the given text fills every label and distance, with a fixed suffix
 * added to name.
 */
package listing;

public class DistanceItem extends ListItem {
    public String distance;
    
    public DistanceItem(String item) {
        super();
        
        name = item + " 이내";
        visibleName = item;
        listName = item;
        distance = item;
    }
}
