/*
 * Binds the nav_header_home_page layout, holding one typed, final reference to each of its 31
 * required child views plus the RelativeLayout root. Callers use these to reach menu rows, icons,
 * toggles and the user name and image directly. The two inflate methods build the view tree and
 * pass its root to bind, and bind may also be called on a tree inflated elsewhere. bind checks the
 * children one by one and constructs the object only when all 31 are present; otherwise it throws
 * with the name of the first id it could not find.
 */
package com.calteto.syrifen_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.calteto.syrifen_kernel.R;

public final class NavHeaderHomePageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is set once by the constructor from a lookup in bind and is never
   * reassigned, so callers can keep it for as long as they hold the binding.
   */
  @NonNull
  public final SwitchCompat accessibilityToggle;

  @NonNull
  public final RelativeLayout accessibilityToggleLayout;

  @NonNull
  public final ImageView accountIcon;

  @NonNull
  public final RelativeLayout accountSettingsMenuItem;

  @NonNull
  public final RelativeLayout autoPlayMenuItem;

  @NonNull
  public final CheckBox autoPlayMenuItemCb;

  @NonNull
  public final ImageView background;

  @NonNull
  public final ImageView favImage;

  @NonNull
  public final RelativeLayout favoritesMenuItem;

  @NonNull
  public final RelativeLayout followMenuItem;

  @NonNull
  public final ImageView helpIcon;

  @NonNull
  public final RelativeLayout helpMenuItem;

  @NonNull
  public final RelativeLayout internationalMenuItem;

  @NonNull
  public final ImageView internationalMenuItemImage;

  @NonNull
  public final ImageView languageIcon;

  @NonNull
  public final RelativeLayout languageMenuItem;

  @NonNull
  public final ImageView logoutIcon;

  @NonNull
  public final RelativeLayout logoutMenuItem;

  @NonNull
  public final ImageView showFollowingImage;

  @NonNull
  public final TextView signIn;

  /**
   * The only menu row held as a LinearLayout; every other MenuItem field is a RelativeLayout. The
   * layout must keep this container type for the id, or the assignment in bind fails.
   */
  @NonNull
  public final LinearLayout signInSignupMenuItem;

  @NonNull
  public final TextView signUp;

  @NonNull
  public final ImageView sleepIcon;

  @NonNull
  public final RelativeLayout sleepMenuItem;

  @NonNull
  public final RelativeLayout smartTonesWalletMenuItem;

  /**
   * Typed with CircularImageView from the imported circularimageview library rather than a plain
   * ImageView, so the layout must declare that class, or a subclass, for this id.
   */
  @NonNull
  public final CircularImageView userImage;

  @NonNull
  public final TextView userName;

  @NonNull
  public final RelativeLayout wakeMenuItem;

  @NonNull
  public final SwitchCompat wakeUpIconSwitch;

  @NonNull
  public final TextView wakeUpLabel;

  @NonNull
  public final ImageView walletImage;

  /**
   * Private and called only from bind, so every instance has all 32 references filled. Adding a
   * view means adding a field, a parameter here and a lookup in bind, with the arguments kept in
   * the matching position.
   */
  private NavHeaderHomePageBinding(@NonNull RelativeLayout rootView,
      @NonNull SwitchCompat accessibilityToggle,
      @NonNull RelativeLayout accessibilityToggleLayout, @NonNull ImageView accountIcon,
      @NonNull RelativeLayout accountSettingsMenuItem, @NonNull RelativeLayout autoPlayMenuItem,
      @NonNull CheckBox autoPlayMenuItemCb, @NonNull ImageView background,
      @NonNull ImageView favImage, @NonNull RelativeLayout favoritesMenuItem,
      @NonNull RelativeLayout followMenuItem, @NonNull ImageView helpIcon,
      @NonNull RelativeLayout helpMenuItem, @NonNull RelativeLayout internationalMenuItem,
      @NonNull ImageView internationalMenuItemImage, @NonNull ImageView languageIcon,
      @NonNull RelativeLayout languageMenuItem, @NonNull ImageView logoutIcon,
      @NonNull RelativeLayout logoutMenuItem, @NonNull ImageView showFollowingImage,
      @NonNull TextView signIn, @NonNull LinearLayout signInSignupMenuItem,
      @NonNull TextView signUp, @NonNull ImageView sleepIcon,
      @NonNull RelativeLayout sleepMenuItem, @NonNull RelativeLayout smartTonesWalletMenuItem,
      @NonNull CircularImageView userImage, @NonNull TextView userName,
      @NonNull RelativeLayout wakeMenuItem, @NonNull SwitchCompat wakeUpIconSwitch,
      @NonNull TextView wakeUpLabel, @NonNull ImageView walletImage) {
    this.rootView = rootView;
    this.accessibilityToggle = accessibilityToggle;
    this.accessibilityToggleLayout = accessibilityToggleLayout;
    this.accountIcon = accountIcon;
    this.accountSettingsMenuItem = accountSettingsMenuItem;
    this.autoPlayMenuItem = autoPlayMenuItem;
    this.autoPlayMenuItemCb = autoPlayMenuItemCb;
    this.background = background;
    this.favImage = favImage;
    this.favoritesMenuItem = favoritesMenuItem;
    this.followMenuItem = followMenuItem;
    this.helpIcon = helpIcon;
    this.helpMenuItem = helpMenuItem;
    this.internationalMenuItem = internationalMenuItem;
    this.internationalMenuItemImage = internationalMenuItemImage;
    this.languageIcon = languageIcon;
    this.languageMenuItem = languageMenuItem;
    this.logoutIcon = logoutIcon;
    this.logoutMenuItem = logoutMenuItem;
    this.showFollowingImage = showFollowingImage;
    this.signIn = signIn;
    this.signInSignupMenuItem = signInSignupMenuItem;
    this.signUp = signUp;
    this.sleepIcon = sleepIcon;
    this.sleepMenuItem = sleepMenuItem;
    this.smartTonesWalletMenuItem = smartTonesWalletMenuItem;
    this.userImage = userImage;
    this.userName = userName;
    this.wakeMenuItem = wakeMenuItem;
    this.wakeUpIconSwitch = wakeUpIconSwitch;
    this.wakeUpLabel = wakeUpLabel;
    this.walletImage = walletImage;
  }

  /**
   * Returns the same RelativeLayout that bind received, not a copy and not a child.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderHomePageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attach, so the root's own layout_ attributes
    // have no parent to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderHomePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root from it, while false keeps
    // the inflater from attaching. Attaching happens only through the explicit addView below, and
    // bind then runs on the same root either way.
    View root = inflater.inflate(R.layout.nav_header_home_page, parent, false);
    // attachToParent true with a null parent reaches parent.addView and throws a
    // NullPointerException, so callers that attach must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderHomePageBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // Lookups follow the alphabetical order of the field names, from accessibility_toggle to
    // walletImage. If favImage and user_name are both absent, for example, the break at favImage
    // fires first, and user_name is never checked or reported.
    missingId: {
      // ViewBindings.findChildViewById searches the views below rootView and returns null when
      // none carries the id. The result is cast to the declared type on assignment, so a view of
      // another class under this id throws ClassCastException rather than taking the missing-id
      // path.
      id = R.id.accessibility_toggle;
      SwitchCompat accessibilityToggle = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityToggle == null) {
        break missingId;
      }

      // accessibility_toggle_layout is checked separately from accessibility_toggle; losing either
      // one from the layout makes the whole bind throw.
      id = R.id.accessibility_toggle_layout;
      RelativeLayout accessibilityToggleLayout = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityToggleLayout == null) {
        break missingId;
      }

      id = R.id.account_icon;
      ImageView accountIcon = ViewBindings.findChildViewById(rootView, id);
      if (accountIcon == null) {
        break missingId;
      }

      id = R.id.account_settings_menu_item;
      RelativeLayout accountSettingsMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (accountSettingsMenuItem == null) {
        break missingId;
      }

      id = R.id.auto_play_menu_item;
      RelativeLayout autoPlayMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (autoPlayMenuItem == null) {
        break missingId;
      }

      // auto_play_menu_item_cb is looked up under rootView like every other id, not inside
      // auto_play_menu_item. How the layout nests it does not matter, as long as the id is
      // somewhere below the root.
      id = R.id.auto_play_menu_item_cb;
      CheckBox autoPlayMenuItemCb = ViewBindings.findChildViewById(rootView, id);
      if (autoPlayMenuItemCb == null) {
        break missingId;
      }

      id = R.id.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      // favImage is a camelCase id among snake_case ones. The R.id name must match the layout's id
      // spelling exactly, and the same holds for showFollowingImage, sleepIcon and walletImage.
      id = R.id.favImage;
      ImageView favImage = ViewBindings.findChildViewById(rootView, id);
      if (favImage == null) {
        break missingId;
      }

      id = R.id.favorites_menu_item;
      RelativeLayout favoritesMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (favoritesMenuItem == null) {
        break missingId;
      }

      id = R.id.follow_menu_item;
      RelativeLayout followMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (followMenuItem == null) {
        break missingId;
      }

      id = R.id.help_icon;
      ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
      if (helpIcon == null) {
        break missingId;
      }

      id = R.id.help_menu_item;
      RelativeLayout helpMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (helpMenuItem == null) {
        break missingId;
      }

      id = R.id.international_menu_item;
      RelativeLayout internationalMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (internationalMenuItem == null) {
        break missingId;
      }

      id = R.id.international_menu_item_image;
      ImageView internationalMenuItemImage = ViewBindings.findChildViewById(rootView, id);
      if (internationalMenuItemImage == null) {
        break missingId;
      }

      id = R.id.language_icon;
      ImageView languageIcon = ViewBindings.findChildViewById(rootView, id);
      if (languageIcon == null) {
        break missingId;
      }

      id = R.id.language_menu_item;
      RelativeLayout languageMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (languageMenuItem == null) {
        break missingId;
      }

      id = R.id.logout_icon;
      ImageView logoutIcon = ViewBindings.findChildViewById(rootView, id);
      if (logoutIcon == null) {
        break missingId;
      }

      id = R.id.logout_menu_item;
      RelativeLayout logoutMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (logoutMenuItem == null) {
        break missingId;
      }

      id = R.id.showFollowingImage;
      ImageView showFollowingImage = ViewBindings.findChildViewById(rootView, id);
      if (showFollowingImage == null) {
        break missingId;
      }

      id = R.id.sign_in;
      TextView signIn = ViewBindings.findChildViewById(rootView, id);
      if (signIn == null) {
        break missingId;
      }

      id = R.id.sign_in_signup_menu_item;
      LinearLayout signInSignupMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (signInSignupMenuItem == null) {
        break missingId;
      }

      id = R.id.sign_up;
      TextView signUp = ViewBindings.findChildViewById(rootView, id);
      if (signUp == null) {
        break missingId;
      }

      id = R.id.sleepIcon;
      ImageView sleepIcon = ViewBindings.findChildViewById(rootView, id);
      if (sleepIcon == null) {
        break missingId;
      }

      id = R.id.sleep_menu_item;
      RelativeLayout sleepMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (sleepMenuItem == null) {
        break missingId;
      }

      id = R.id.smart_tones_wallet_menu_item;
      RelativeLayout smartTonesWalletMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (smartTonesWalletMenuItem == null) {
        break missingId;
      }

      id = R.id.user_image;
      CircularImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.wake_menu_item;
      RelativeLayout wakeMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (wakeMenuItem == null) {
        break missingId;
      }

      // wake_up_icon_switch is the second SwitchCompat after accessibility_toggle; the layout must
      // declare SwitchCompat or a subclass for both ids, or the assignment fails.
      id = R.id.wake_up_icon_switch;
      SwitchCompat wakeUpIconSwitch = ViewBindings.findChildViewById(rootView, id);
      if (wakeUpIconSwitch == null) {
        break missingId;
      }

      id = R.id.wake_up_label;
      TextView wakeUpLabel = ViewBindings.findChildViewById(rootView, id);
      if (wakeUpLabel == null) {
        break missingId;
      }

      id = R.id.walletImage;
      ImageView walletImage = ViewBindings.findChildViewById(rootView, id);
      if (walletImage == null) {
        break missingId;
      }

      // Reaching this return means all 31 lookups succeeded, and the cast also requires the root
      // itself to be a RelativeLayout. Arguments must stay in the constructor's parameter order,
      // because many neighbours share a type. Two RelativeLayout rows, for instance, would compile
      // when swapped and end up in each other's fields.
      return new NavHeaderHomePageBinding((RelativeLayout) rootView, accessibilityToggle,
          accessibilityToggleLayout, accountIcon, accountSettingsMenuItem, autoPlayMenuItem,
          autoPlayMenuItemCb, background, favImage, favoritesMenuItem, followMenuItem, helpIcon,
          helpMenuItem, internationalMenuItem, internationalMenuItemImage, languageIcon,
          languageMenuItem, logoutIcon, logoutMenuItem, showFollowingImage, signIn,
          signInSignupMenuItem, signUp, sleepIcon, sleepMenuItem, smartTonesWalletMenuItem,
          userImage, userName, wakeMenuItem, wakeUpIconSwitch, wakeUpLabel, walletImage);
    }
    // Only reached through a break. getResourceName turns the stored int into the readable
    // resource name, so the exception names the id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException, not a null binding; bind itself never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
