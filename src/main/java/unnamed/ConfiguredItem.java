/*
 * A BaseItem subclass whose constructor sets itemType to 1 and creates its own ThemeConfig; its
 * theme name, theme id and directory getters all return the same getKey value.
 */
package unnamed;

public class ConfiguredItem extends BaseItem {

  public int count;
  public float weight;

  private ThemeConfig config;

  public ConfiguredItem(String identifier) {
    super(identifier);
    itemType = 1;
    initConfig();
  }

  /**
   * 初始化当前的item
   */
  private void initConfig() {
    config = new ThemeConfig();
  }


  public ThemeConfig getConfig() {
    return config;
  }

  /** The theme's package, where DrawableProvider looks for its drawables first. */
  public String getThemeName() {
    return getKey();
  }

  public String getThemeId() {
    return getKey();
  }

  public String getDirectory() {
    return getKey();
  }

}
