/*
 * Exposes friend features to the game: each static entry point calls the shared FriendsManager,
 * which replies through a callback. On success, the callback wraps the returned data in a result
 * object and sends it to the game under a fixed message type. On failure, the callback logs the
 * error. Only the platform group load also forwards the error text to the game.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.model.BaseResult;
import com.ixtefen.sdk.android.friends.FriendsManager;
import com.ixtefen.sdk.android.friends.model.FriendGroup;
import com.ixtefen.sdk.android.friends.model.FriendInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Friends {

    /**
     * Built once, when the singleton is first created, so the game activity is read only at that
     * moment.
     */
    private final FriendsManager friendsManager = new FriendsManager(SdkUnity.getGameActivity());

    public FriendsManager getFriendsManager() {
        return friendsManager;
    }

    public static Friends getInstance() {
        return Singleton.INSTANCE;
    }
    private Friends() {}
    /**
     * The holder class is initialized by the JVM only on the first getInstance call, which makes
     * creation lazy and thread-safe.
     */
    private static class Singleton {
        private static final Friends INSTANCE = new Friends();
    }

    public static class LoadFriendGroupsResult extends BaseResult {
        List<FriendGroup> data;
    }
    public static void loadPlatformFriendGroups() {
        getInstance().getFriendsManager().loadPlatformFriendGroups(result -> {
            if (result.isSuccess()) {
                LoadFriendGroupsResult r = new LoadFriendGroupsResult();
                r.data = result.unwrap();
                SdkUnity.sendToGame(MsgType.OnLoadPlatformFriendGroups, r);
            } else {
                SdkUnity.logError(result.toString());
                SdkUnity.sendToGame(MsgType.OnLoadPlatformFriendGroups, result.toString());
            }
        });
    }

    public static void loadInGameFriendGroups() {
        getInstance().getFriendsManager().loadInGameFriendGroups(result -> {
            if (result.isSuccess()) {
                LoadFriendGroupsResult r = new LoadFriendGroupsResult();
                r.data = result.unwrap();
                SdkUnity.sendToGame(MsgType.OnLoadInGameFriendGroups, r);
            } else {
                // No message reaches the game on failure; only the log records it.
                SdkUnity.logError(result.toString());
            }
        });
    }

    public static class LoadFriendsInfoResult extends BaseResult {
        List<CompatibleFriendInfo> data;
    }

    /// Friend info sent to the game; the open id is carried in uid, openId is left unset.
    public static class CompatibleFriendInfo {
        public String openId;
        public int platform;
        public String uid;
        public String nickname;
        public String icon;
        public int gender;
        public CompatibleFriendInfo(FriendInfo f) {
            this.platform = f.getPlatform();
            this.uid = f.getOpenId();
            this.nickname = f.getNickname();
            this.icon = f.getIcon();
            this.gender = f.getGender();
        }
    }

    public static void loadFriendsInfo(String[] openIds) {
        // Arrays.asList gives a list backed by the array; a null array throws NullPointerException
        // before any request is made.
        getInstance().getFriendsManager().loadFriendsInfo(Arrays.asList(openIds), result -> {
            if (result.isSuccess()) {
                LoadFriendsInfoResult r = new LoadFriendsInfoResult();
                // Each FriendInfo is converted in order, so the list keeps the returned order and
                // size.
                List<CompatibleFriendInfo> data = new ArrayList<>();
                for (FriendInfo f : result.unwrap()) {
                    data.add(new CompatibleFriendInfo(f));
                }
                r.data = data;
                SdkUnity.sendToGame(MsgType.OnLoadFriendsInfo, r);
            } else {
                SdkUnity.logError(result.toString());
            }
        });
    }
}
