package unnamed;

/**
 * An item known by a string identifier (such as a theme's name) with a type number.
 */
public class BaseItem implements KeyProvider<BaseItem> {
    public int itemType;
    private final String identifier;

    public BaseItem(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String getKey() {
        return identifier;
    }
}
