/*
 * Keeps a Vector of items per instance; every new registry starts with a copy of the seven default
 * ElementKind entries.
 */
package unnamed;

import java.util.Vector;

public final class SoundItemRegistry {
    public static final Vector defaultItems;

    public final Vector items;


    public SoundItemRegistry() {
        // The copy constructor copies the elements, so adding to or removing from one registry's
        // items changes neither defaultItems nor any other registry.
        this.items = new Vector(SoundItemRegistry.defaultItems);
    }


    static {
        defaultItems = new Vector();
        defaultItems.addElement(ElementKind.ITEM1);
        defaultItems.addElement(ElementKind.ITEM2);
        defaultItems.addElement(ElementKind.ITEM3);
        defaultItems.addElement(ElementKind.ITEM4);
        defaultItems.addElement(ElementKind.ITEM5);
        defaultItems.addElement(ElementKind.ITEM6);
        defaultItems.addElement(ElementKind.ITEM7);
    }
}
