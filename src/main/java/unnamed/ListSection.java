/*
 * Groups ringtone options under a public title and an enabled flag, returning the list it was
 * given, by reference, as an ItemGroup.
 */
package unnamed;

import java.util.List;

public class ListSection implements ItemGroup {

  public String title;
  private boolean enabled;
  private List<RingtoneOption> items;


  public ListSection(boolean enabled, String title, List<RingtoneOption> items) {

    this.enabled = enabled;
    this.title = title;
    this.items = items;
  }

  @Override
  public List<?> getItems() {
    return items;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }
}
