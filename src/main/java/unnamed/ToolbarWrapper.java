package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.RestrictTo;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.appcompat.R;
import android.support.v7.widget.ActionMenuPresenter;
import android.support.v7.widget.ScrollingTabContainerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

@RestrictTo
public class ToolbarWrapper implements DecorToolbar {
    Toolbar toolbar;
    boolean menuPrepared;
    CharSequence title;
    Window.Callback windowCallback;
    private int displayOptions;
    private View tabContainer;
    private Drawable logo;
    private Drawable customLogo;
    private Drawable navIcon;
    private Drawable defaultNavIcon;
    private CharSequence subtitle;
    private View customView;
    private ActionMenuPresenter actionMenuPresenter;
    private int navigationMode;
    private CharSequence navContentDescription;
    private int homeDescriptionRes;
    private boolean titleSet;

    /**
     * With z true the ActionBar style attributes are applied. The up description and back drawable
     * serve as the home description and icon resources.
     */
    public ToolbarWrapper(final Toolbar toolbar, boolean z) {
        this(toolbar, z, R.string.abc_action_bar_up_description, R.drawable.abc_ic_ab_back_material);
    }

    public ToolbarWrapper(Toolbar toolbar, boolean z, int i, int i2) {
        this.navigationMode = 0;
        this.homeDescriptionRes = 0;
        this.toolbar = toolbar;
        this.title = toolbar.getTitle();
        this.subtitle = toolbar.getSubtitle();
        // A title already on the toolbar counts as explicitly set, so setWindowTitle will not
        // replace it.
        this.titleSet = this.title != null;
        this.navIcon = toolbar.getNavigationIcon();
        TintTypedArray obtainStyledAttributes = TintTypedArray.obtainStyledAttributes(toolbar.getContext(), null, R.styleable.ActionBar, R.attr.actionBarStyle, 0);
        this.defaultNavIcon = obtainStyledAttributes.getDrawable(R.styleable.ActionBar_homeAsUpIndicator);
        if (z) {
            CharSequence text = obtainStyledAttributes.getText(R.styleable.ActionBar_title);
            if (!TextUtils.isEmpty(text)) {
                // displayOptions is still 0 here, so title, subtitle, logo and icon are only
                // stored. They reach the toolbar when setDisplayOptions turns their bits on.
                setTitle2(text);
            }
            CharSequence text2 = obtainStyledAttributes.getText(R.styleable.ActionBar_subtitle);
            if (!TextUtils.isEmpty(text2)) {
                setSubtitle2(text2);
            }
            Drawable drawable = obtainStyledAttributes.getDrawable(R.styleable.ActionBar_logo);
            if (drawable != null) {
                setCustomLogo(drawable);
            }
            Drawable drawable2 = obtainStyledAttributes.getDrawable(R.styleable.ActionBar_icon);
            if (drawable2 != null) {
                setIcon(drawable2);
            }
            // The theme's up indicator is used only when the toolbar had no navigation icon of its
            // own.
            if (this.navIcon == null && this.defaultNavIcon != null) {
                setNavigationIcon2(this.defaultNavIcon);
            }
            // The attribute default is 0, so nothing is shown unless the style sets display
            // options.
            setDisplayOptions(obtainStyledAttributes.getInt(R.styleable.ActionBar_displayOptions, 0));
            int resourceId = obtainStyledAttributes.getResourceId(R.styleable.ActionBar_customNavigationLayout, 0);
            if (resourceId != 0) {
                // The view is inflated with the toolbar as parent for its layout params but not
                // attached. The following line sets bit 16, which adds it.
                setCustomView(LayoutInflater.from(this.toolbar.getContext()).inflate(resourceId, this.toolbar, false));
                setDisplayOptions(this.displayOptions | 16);
            }
            int layoutDimension = obtainStyledAttributes.getDimensionPixelSize(R.styleable.ActionBar_height, 0);
            // Only a positive height overrides the layout params; the default of 0 leaves them
            // untouched.
            if (layoutDimension > 0) {
                ViewGroup.LayoutParams layoutParams = this.toolbar.getLayoutParams();
                layoutParams.height = layoutDimension;
                this.toolbar.setLayoutParams(layoutParams);
            }
            int dimensionPixelOffset = obtainStyledAttributes.getDimensionPixelOffset(R.styleable.ActionBar_contentInsetStart, -1);
            layoutDimension = obtainStyledAttributes.getDimensionPixelOffset(R.styleable.ActionBar_contentInsetEnd, -1);
            // -1 means unset. If either side is set both are applied and the unset side becomes 0,
            // e.g. start 16 with end unset gives (16, 0).
            if (dimensionPixelOffset >= 0 || layoutDimension >= 0) {
                this.toolbar.setContentInsetsRelative(Math.max(dimensionPixelOffset, 0), Math.max(layoutDimension, 0));
            }
            int resourceId2 = obtainStyledAttributes.getResourceId(R.styleable.ActionBar_titleTextStyle, 0);
            if (resourceId2 != 0) {
                this.toolbar.setTitleTextAppearance(this.toolbar.getContext(), resourceId2);
            }
            int resourceId3 = obtainStyledAttributes.getResourceId(R.styleable.ActionBar_subtitleTextStyle, 0);
            if (resourceId3 != 0) {
                this.toolbar.setSubtitleTextAppearance(this.toolbar.getContext(), resourceId3);
            }
            int resourceId4 = obtainStyledAttributes.getResourceId(R.styleable.ActionBar_popupTheme, 0);
            if (resourceId4 != 0) {
                this.toolbar.setPopupTheme(resourceId4);
            }
        } else {
            // Without style attributes the default is 11, which is bits 1, 2 and 8. It becomes 15
            // (adding bit 4) when the toolbar already has a nav icon, and that icon also becomes
            // defaultNavIcon.
            this.displayOptions = computeDefaultDisplayOptions();
        }
        obtainStyledAttributes.recycle();
        // This runs after displayOptions is final. The description resource is only pushed when
        // the toolbar has none.
        setHomeDescriptionRes(i);
        this.navContentDescription = this.toolbar.getNavigationContentDescription();
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            // The menu item is built once with the title current at construction; later title
            // changes do not reach it.
            final MenuItemImpl menuItem = new MenuItemImpl(ToolbarWrapper.this
                    .toolbar.getContext(), 0, 16908332, 0, 0, ToolbarWrapper.this.title);

            @Override
            public void onClick(View view) {
                // Navigation clicks are ignored until a window callback is set and setMenuPrepared
                // has been called.
                if (ToolbarWrapper.this.windowCallback != null && ToolbarWrapper.this.menuPrepared) {
                    ToolbarWrapper.this.windowCallback.onMenuItemSelected(0, this.menuItem);
                }
            }
        });
    }

    public void setHomeDescriptionRes(int i) {
        // Repeating the same resource does nothing. A new one is applied only while the toolbar
        // has no description.
        if (i != this.homeDescriptionRes) {
            this.homeDescriptionRes = i;
            if (TextUtils.isEmpty(this.toolbar.getNavigationContentDescription())) {
                setNavigationContentDescriptionRes(this.homeDescriptionRes);
            }
        }
    }

    private int computeDefaultDisplayOptions() {
        int i = 11;
        if (this.toolbar.getNavigationIcon() != null) {
            i = 15;
            this.defaultNavIcon = this.toolbar.getNavigationIcon();
        }
        return i;
    }

    @Override
    public ViewGroup getViewGroup() {
        return this.toolbar;
    }

    @Override
    public Context getContext2() {
        return this.toolbar.getContext();
    }

    @Override
    public boolean hasExpandedActionView() {
        return this.toolbar.hasExpandedActionView();
    }

    @Override
    public void collapseActionView() {
        this.toolbar.collapseActionView();
    }

    @Override
    public void setWindowCallback(Window.Callback callback) {
        this.windowCallback = callback;
    }

    @Override
    public void setWindowTitle(CharSequence charSequence) {
        // An explicit title, from setTitle2 or present at construction, always wins over the
        // window title.
        if (!this.titleSet) {
            setTitleInternal(charSequence);
        }
    }

    @Override
    public CharSequence getTitle2() {
        return this.toolbar.getTitle();
    }

    public void setTitle2(CharSequence charSequence) {
        this.titleSet = true;
        setTitleInternal(charSequence);
    }

    private void setTitleInternal(CharSequence charSequence) {
        this.title = charSequence;
        // The title is stored even while bit 8 is off, so turning the bit on later shows it.
        if ((this.displayOptions & 8) != 0) {
            this.toolbar.setTitle(charSequence);
        }
    }

    public void setSubtitle2(CharSequence charSequence) {
        this.subtitle = charSequence;
        if ((this.displayOptions & 8) != 0) {
            this.toolbar.setSubtitle(charSequence);
        }
    }

    @Override
    public void showProgressIndicator() {
        Log.i("ToolbarWidgetWrapper", "Progress display unsupported");
    }

    @Override
    public void hideProgressIndicator() {
        Log.i("ToolbarWidgetWrapper", "Progress display unsupported");
    }

    @Override
    public void setIcon(int i) {
        // Resource 0 clears the icon.
        setIcon(i != 0 ? DrawableLoader.getDrawable(getContext2(), i) : null);
    }

    @Override
    public void setIcon(Drawable drawable) {
        this.logo = drawable;
        updateLogo();
    }

    @Override
    public void setLogo2(int i) {
        // Resource 0 clears the custom logo.
        setCustomLogo(i != 0 ? DrawableLoader.getDrawable(getContext2(), i) : null);
    }

    public void setCustomLogo(Drawable drawable) {
        this.customLogo = drawable;
        updateLogo();
    }

    private void updateLogo() {
        Drawable drawable = null;
        if ((this.displayOptions & 2) != 0) {
            // With bit 2 off there is no logo. With bits 2 and 1 on, customLogo is used if set,
            // else logo. With bit 2 on and bit 1 off, logo is used.
            drawable = (this.displayOptions & 1) != 0 ? this.customLogo != null ? this.customLogo : this.logo : this.logo;
        }
        this.toolbar.setLogo(drawable);
    }

    @Override
    public boolean showOverflowMenu() {
        return this.toolbar.showOverflowMenu();
    }

    @Override
    public boolean hideOverflowMenu() {
        return this.toolbar.hideOverflowMenu();
    }

    @Override
    public boolean hasOverflowMenu() {
        return this.toolbar.hasOverflowMenu();
    }

    @Override
    public boolean canShowOverflowMenu() {
        return this.toolbar.canShowOverflowMenu();
    }

    @Override
    public boolean isOverflowMenuShowing() {
        return this.toolbar.isOverflowMenuShowing();
    }

    @Override
    public void setMenuPrepared() {
        // One-way flag; nothing in this class resets it.
        this.menuPrepared = true;
    }

    @Override
    public void initMenu(Menu menu, MenuPresenter.Callback callback) {
        // The presenter is created once and reused for every later menu.
        if (this.actionMenuPresenter == null) {
            this.actionMenuPresenter = new ActionMenuPresenter(this.toolbar.getContext());
            this.actionMenuPresenter.setId(R.id.action_menu_presenter);
        }
        this.actionMenuPresenter.setCallback(callback);
        this.toolbar.setMenu((MenuBuilder) menu, this.actionMenuPresenter);
    }

    @Override
    public void dismissPopupMenus() {
        this.toolbar.dismissPopupMenus();
    }

    @Override
    public int getDisplayOptions() {
        return this.displayOptions;
    }

    @Override
    public void setDisplayOptions(int i) {
        // XOR leaves only the changed bits, and only those parts are reapplied. For example, 11 to
        // 15 gives 4, so only the navigation icon is updated.
        int i2 = this.displayOptions ^ i;
        this.displayOptions = i;
        if (i2 == 0) {
            return;
        }
        if ((i2 & 4) != 0) {
            // The description is refreshed only when bit 4 turns on; the icon is updated on either
            // change.
            if ((i & 4) != 0) {
                updateNavigationContentDescription();
            }
            updateNavigationIcon();
        }
        if ((i2 & 3) != 0) {
            updateLogo();
        }
        if ((i2 & 8) != 0) {
            if ((i & 8) != 0) {
                this.toolbar.setTitle(this.title);
                this.toolbar.setSubtitle(this.subtitle);
            } else {
                this.toolbar.setTitle(null);
                this.toolbar.setSubtitle(null);
            }
        }
        // The custom view is added or removed only when bit 16 flips and a view exists.
        if ((i2 & 16) != 0 && this.customView != null) {
            if ((i & 16) != 0) {
                this.toolbar.addView(this.customView);
            } else {
                this.toolbar.removeView(this.customView);
            }
        }
    }

    @Override
    public void setTabContainer(ScrollingTabContainerView scrollingTabContainerView) {
        // The old container is removed only if it is still a child of this toolbar.
        if (!(this.tabContainer == null || this.tabContainer.getParent() != this.toolbar)) {
            this.toolbar.removeView(this.tabContainer);
        }
        this.tabContainer = scrollingTabContainerView;
        // A new container is attached at index 0 only in navigation mode 2; otherwise it is just
        // stored.
        if (scrollingTabContainerView != null && this.navigationMode == 2) {
            this.toolbar.addView(this.tabContainer, 0);
            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) this.tabContainer.getLayoutParams();
            layoutParams.width = -2;
            layoutParams.height = -2;
            layoutParams.gravity = 8388691;
            scrollingTabContainerView.setAllowCollapse(true);
        }
    }

    @Override
    public void setVisibility3(int i) {
        this.toolbar.setVisibility(i);
    }

    @Override
    public void setMenuCallbacks(MenuPresenter.Callback callback, MenuBuilder.Callback callback2) {
        this.toolbar.setMenuCallbacks(callback, callback2);
    }

    @Override
    public Menu getMenu2() {
        return this.toolbar.getMenu();
    }

    public void setNavigationIcon2(Drawable drawable) {
        this.navIcon = drawable;
        updateNavigationIcon();
    }

    private void updateNavigationIcon() {
        if ((this.displayOptions & 4) != 0) {
            // A null navIcon falls back to defaultNavIcon.
            this.toolbar.setNavigationIcon(this.navIcon != null ? this.navIcon : this.defaultNavIcon);
        } else {
            this.toolbar.setNavigationIcon(null);
        }
    }

    public void setNavigationContentDescription2(CharSequence charSequence) {
        this.navContentDescription = charSequence;
        updateNavigationContentDescription();
    }

    public void setNavigationContentDescriptionRes(int i) {
        setNavigationContentDescription2(i == 0 ? null : getContext2().getString(i));
    }

    private void updateNavigationContentDescription() {
        if ((this.displayOptions & 4) != 0) {
            // An empty stored description falls back to homeDescriptionRes.
            if (TextUtils.isEmpty(this.navContentDescription)) {
                this.toolbar.setNavigationContentDescription(this.homeDescriptionRes);
            } else {
                this.toolbar.setNavigationContentDescription(this.navContentDescription);
            }
        }
    }

    @Override
    public ViewPropertyAnimatorCompat setupAnimatorToVisibility(final int i, long j) {
        // i == 0 fades to alpha 1; any other value fades to alpha 0.
        return ViewCompat.animate(this.toolbar).alpha(i == 0 ? 1.0f : 0.0f).setDuration(j).setListener(new ViewPropertyAnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(View view) {
                // The toolbar is made visible at the start so a fade-in is seen.
                ToolbarWrapper.this.toolbar.setVisibility(0);
            }

            @Override
            public void onAnimationEnd(View view) {
                // A cancelled animation leaves the toolbar visible instead of applying i.
                if (!this.cancelled) {
                    ToolbarWrapper.this.toolbar.setVisibility(i);
                }
            }

            @Override
            public void onAnimationCancel(View view) {
                this.cancelled = true;
            }
        });
    }

    @Override
    public void setNavigationEnabled(boolean enabled) {

    }

    @Override
    public void setCollapsible(boolean z) {
        this.toolbar.setCollapsible(z);
    }

    @Override
    public int getNavigationMode() {
        return this.navigationMode;
    }

    public void setCustomView(View view) {
        // The swap follows bit 16. The old view is removed and the new one added only while the
        // bit is on; otherwise the view is just stored until setDisplayOptions adds it.
        if (!(this.customView == null || (this.displayOptions & 16) == 0)) {
            this.toolbar.removeView(this.customView);
        }
        this.customView = view;
        if (!(view == null || (this.displayOptions & 16) == 0)) {
            this.toolbar.addView(this.customView);
        }
    }
}
