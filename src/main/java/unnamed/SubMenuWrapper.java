package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.RestrictTo;
import android.support.v4.internal.view.SupportSubMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Adapts a SupportSubMenu to the framework SubMenu interface. Setters forward the call and return
 * this wrapper, so chained calls stay on the framework type.
 */
@RestrictTo
class SubMenuWrapper extends MenuWrapper implements SubMenu {
  SubMenuWrapper(Context context, SupportSubMenu object) {
    super(context, object);
  }

  public SupportSubMenu getSupportMenu() {
    // The cast holds because the only constructor takes a SupportSubMenu.
    return (SupportSubMenu) mMenu;
  }

  @Override
  public SubMenu setHeaderTitle(int titleRes) {
    getSupportMenu().setHeaderTitle(titleRes);
    return this;
  }

  @Override
  public SubMenu setHeaderTitle(CharSequence title) {
    getSupportMenu().setHeaderTitle(title);
    return this;
  }

  @Override
  public SubMenu setHeaderIcon(int iconRes) {
    getSupportMenu().setHeaderIcon(iconRes);
    return this;
  }

  @Override
  public SubMenu setHeaderIcon(Drawable icon) {
    getSupportMenu().setHeaderIcon(icon);
    return this;
  }

  @Override
  public SubMenu setHeaderView(View view) {
    getSupportMenu().setHeaderView(view);
    return this;
  }

  @Override
  public void clearHeader() {
    getSupportMenu().clearHeader();
  }

  @Override
  public SubMenu setIcon(int iconRes) {
    getSupportMenu().setIcon(iconRes);
    return this;
  }

  @Override
  public SubMenu setIcon(Drawable icon) {
    getSupportMenu().setIcon(icon);
    return this;
  }

  @Override
  public MenuItem getItem() {
    // The item is wrapped so callers get a framework MenuItem, not the support type.
    return wrapMenuItem(getSupportMenu().getItem());
  }
}
