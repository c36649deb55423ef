// Stand-in for the RongCloud IMKit SDK (io.rong.imkit): records the token and every chat the app opens.
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RongIM {

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	private static final RongIM instance = new RongIM();
	public static String connectedToken;
	public static UserInfoProvider userInfoProvider;
	/** Private chats opened, each {targetId, title}. */
	public static final List<String[]> privateChats = new ArrayList<String[]>();
	public static int conversationListOpens;

	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(String token) {
		connectedToken = token;
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		privateChats.add(new String[]{targetId, title});
	}

	public void startConversationList(Context context) {
		conversationListOpens++;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
	}
}
