/*
 * Plain message classes carried on the default EventBus, as the posts of IndexEvent, ShowTipEvent
 * and PermissionGrantedEvent elsewhere in this document show. Each class holds public mutable
 * fields, and constructors where present only store their arguments. Classes with no fields carry
 * meaning by their type alone, so receivers tell them apart by the class they subscribe to. Two
 * classes do more than store: SlideTipConfig reads preferences when built, and LoginStateEvent
 * turns a raw int into a LoginUserState.
 */
package com.jb.safebox;

import com.android.vending.billing.utils.Purchase;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.account.login.LoginUserState;
import com.jb.safebox.amazon.filetree.Folder;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.util.view.BaseDialog;
import com.jb.utils.PreferenceHelper;

import java.util.List;

public class EventMessages {

    /**
     * The wrapped boolean has no meaning of its own; the receiver of this type gives it one.
     */
    public static class FlagEvent {
        public boolean value;

        public FlagEvent(boolean value) {
            this.value = value;
        }
    }

    public static class PermissionGrantedEvent {
        public boolean granted;

        public PermissionGrantedEvent(boolean granted) {
            this.granted = granted;
        }
    }

    public static class AccountEvent {
        public AccountEntity account;

        public AccountEvent(AccountEntity account) {
            this.account = account;
        }
    }

    /**
     * Carries no data; a receiver reacts only to the event's type, as do the other empty classes
     * below.
     */
    public static class RefreshEvent {
    }

    public static class TimestampEvent {
        public long timestamp;

        public TimestampEvent(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    public static class MessageEvent {
        public String message;

        public MessageEvent(String message) {
            this.message = message;
        }
    }

    public static class SwitchEvent {
        public boolean loading;

        public SwitchEvent(boolean loading) {
            this.loading = loading;
        }
    }

    /**
     * items is a raw List, so its element type is unchecked and receivers must cast each element
     * themselves. fromRuleList is a separate flag stored beside it.
     */
    public static class ListLoadedEvent {
        public List items;
        public boolean fromRuleList;

        public ListLoadedEvent(List items, boolean fromRuleList) {
            this.items = items;
            this.fromRuleList = fromRuleList;
        }
    }

    public static class ResumeEvent {
    }

    public static class BackHomeEvent {
    }

    /**
     * position and title are stored exactly as given; nothing here checks the index against a list
     * or the title for null.
     */
    public static class ItemSelectedEvent {
        public int position;
        public String title;

        public ItemSelectedEvent(int position, String title) {
            this.position = position;
            this.title = title;
        }
    }

    public static class TabSelectedEvent {
        public int index;
        public String label;

        public TabSelectedEvent(int index, String label) {
            this.index = index;
            this.label = label;
        }
    }

    public static class ItemLongPressEvent {
        public int position;
        public String title;

        public ItemLongPressEvent(int position, String title) {
            this.position = position;
            this.title = title;
        }
    }

    public static class ItemRenamedEvent {
        public int position;
        public String name;

        public ItemRenamedEvent(int position, String name) {
            this.position = position;
            this.name = name;
        }
    }

    /**
     * The constructor sets only root and dir, so listedAt stays 0 until a sender assigns it.
     */
    public static class PurchaseEvent {
        public Folder root;
        public String dir;
        /** System.nanoTime() when the listing was begun: a task takes only one begun after it asked. */
        public long listedAt;

        public PurchaseEvent(Folder root, String dir) {
            this.root = root;
            this.dir = dir;
        }
    }

    /**
     * Takes a snapshot of two tip flags from the "default_preference_file" preferences at
     * construction; later preference changes do not update an instance already built.
     */
    public static class SlideTipConfig {
        public boolean showPasswordTip;
        public boolean showImageTip;

        public SlideTipConfig() {
            // The default of true means a tip counts as shown until its key has been written.
            showPasswordTip = PreferenceHelper.getInstance("default_preference_file")
                    .getBoolean("slide_bar_tip_pw_show", true);
            showImageTip = PreferenceHelper.getInstance("default_preference_file")
                    .getBoolean("slide_bar_tip_img_show", true);
        }
    }

    public static class VisibilityEvent {
        public boolean visible;

        public VisibilityEvent(boolean visible) {
            this.visible = visible;
        }
    }

    public static class CountEvent {
        public int count;

        public CountEvent(int count) {
            this.count = count;
        }
    }

    /**
     * The two flags are independent, so any of the four combinations can be posted.
     */
    public static class DualStateEvent {
        public boolean locked;
        public boolean changed;

        public DualStateEvent(boolean locked, boolean changed) {
            this.locked = locked;
            this.changed = changed;
        }
    }

    public static class BillingEvent {
        public Purchase inventory;

        public BillingEvent(Purchase inventory) {
            this.inventory = inventory;
        }
    }

    public static class ViewEvent {
        public BaseDialog dialog;

        public ViewEvent(BaseDialog dialog) {
            this.dialog = dialog;
        }
    }

    public static class IndexEvent {
        public int index;

        public IndexEvent(int index) {
            this.index = index;
        }
    }

    public static class DismissEvent {
    }

    public static class ExitEvent {
    }

    public static class PasswordChangedEvent {
        public UrlAccount password;
        public boolean copyPanelVisible;

        public PasswordChangedEvent(UrlAccount password, boolean copyPanelVisible) {
            this.password = password;
            this.copyPanelVisible = copyPanelVisible;
        }
    }

    public static class PasswordEvent {
        public UrlAccount password;

        public PasswordEvent(UrlAccount password) {
            this.password = password;
        }
    }

    public static class ClearEvent {
    }

    /**
     * hasPassword tells the two constructors apart: the no-argument form leaves password null with
     * false, and the one-argument form sets true even if the account passed is null.
     */
    public static class PasswordRequestEvent {
        public UrlAccount password;
        public boolean hasPassword = false;

        public PasswordRequestEvent() {
            hasPassword = false;
        }

        public PasswordRequestEvent(UrlAccount password) {
            this.password = password;
            hasPassword = true;
        }
    }

    public static class StartEvent {
    }

    public static class StopEvent {
    }

    public static class SyncEvent {
    }

    public static class LogoutEvent {
    }

    public static class ReloadEvent {
    }

    /**
     * The default of -1 is always overwritten by the only constructor, so code is -1 only when a
     * caller passes -1.
     */
    public static class ErrorEvent {
        public String message;
        public int code = -1;

        public ErrorEvent(String message, int code) {
            this.message = message;
            this.code = code;
        }
    }

    public static class ShowTipEvent {
        public boolean show;

        public ShowTipEvent(boolean show) {
            this.show = show;
        }
    }

    /**
     * Carries an int view id; nothing here checks that it names an existing view.
     */
    public static class ProgressEvent {
        public int tabViewId;

        public ProgressEvent(int tabViewId) {
            this.tabViewId = tabViewId;
        }
    }

    public static class CancelEvent {
    }

    public static class ShutdownEvent {
    }

    /**
     * Has no constructor, so images stays null and total stays 0 until a sender assigns them.
     */
    public static class ImageListEvent {
        public List images;
        public int total;
    }

    public static class RetryEvent {
    }

    public static class ImageLoadEvent {
        public ImageFolder image;
        public int position;

        /**
         * The parameter pos is stored as the field position.
         */
        public ImageLoadEvent(ImageFolder image, int pos) {
            this.image = image;
            this.position = pos;
        }
    }

    /**
     * The constructor leaves fetchFailed untouched, so it stays false until assigned.
     */
    public static class LoginEvent {
        public String secretPath;
        public boolean fetchFailed = false;
        public AccountEntity account;

        public LoginEvent(String secretPath, AccountEntity account) {
            this.account = account;
            this.secretPath = secretPath;
        }
    }

    public static class EnabledEvent {
        public boolean codeSent;

        public EnabledEvent(boolean codeSent) {
            this.codeSent = codeSent;
        }
    }

    public static class LoginStateEvent {
        public LoginUserState state;

        /**
         * Converts the raw int through LoginUserState.getState, so receivers get the enum form
         * rather than the int that was posted.
         */
        public LoginStateEvent(int state) {
            this.state = LoginUserState.getState(state);
        }
    }

    public static class AccountSelectedEvent {
        public AccountEntity account;

        public AccountSelectedEvent(AccountEntity account) {
            this.account = account;
        }
    }
}
