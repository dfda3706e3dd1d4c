package unnamed;

import java.util.List;

/**
 * A titled section of a list: its items and whether it can be chosen from.
 */
public interface ItemGroup {
    List<?> getItems();

    boolean isEnabled();
}
