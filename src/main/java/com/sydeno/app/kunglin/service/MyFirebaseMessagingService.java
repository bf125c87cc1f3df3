/*
 * Handles Firebase Cloud Messaging events for the app. A new registration token is stored in
 * CamZone's preferences under pref_regid_key. A data message becomes a high-importance
 * notification that opens MainActivity with the section value and optional push URL as extras.
 * Chat messages for the room the user has open, judged by CamZone's mChatNo and isChating, are
 * dropped. An optional image URL is downloaded and, if it decodes, shown in big-picture style.
 */
package com.sydeno.app.kunglin.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.activities.MainActivity;
import com.sydeno.app.kunglin.common.CamZone;
import com.sydeno.app.kunglin.common.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);

		// A null or empty token is ignored, so the previously stored token stays.
		if (!TextUtils.isEmpty(token)) {
			CamZone.camZone.mPref.put("pref_regid_key",
					token);
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Utils.printLogD("chicest", "onMessageReceived()");

		// Messages with no data payload produce no notification here.
		if (remoteMessage.getData().size() > 0) {
			Map<String, String> data = remoteMessage.getData();
			if (data.size() > 0) {
				sendNotification(data);
			}
		}
	}

	private void sendNotification(Map<String, String> data) {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// With both flags an existing MainActivity at the top receives the intent instead of a new
		// instance being created, and activities above it are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		String sectionKey = data.get(getString(R.string.notification_section));
		String sectionValue = data.get(getString(R.string.notification_val));
		// Both the section key and its value must be present, or nothing is posted.
		if (sectionKey != null && sectionValue != null) {

			if (sectionKey.equals(getString(R.string.push_type_chat))) {
				Utils.printLogD("chicest", "mChatNo : "
						+ CamZone.camZone.mChatNo);
				Utils.printLogD("chicest", "isChating : "
						+ CamZone.camZone.isChating);

				// No notification for the chat room that is currently open
				if (!TextUtils.isEmpty(CamZone.camZone.mChatNo)
						&& sectionValue.equals(CamZone.camZone.mChatNo)
						&& CamZone.camZone.isChating) {
					return;
				}
			}

			Utils.printLogD("chicest", "title : " + data.get("title"));
			Utils.printLogD("chicest", "body : " + data.get("body"));
			Utils.printLogD("chicest", "badge : " + data.get("badge"));
			Utils.printLogD("chicest", "section : " + data.get("section"));
			Utils.printLogD("chicest", "sectionVal : " + data.get("sectionVal"));
			Utils.printLogD("chicest", "type : " +  data.get("type"));

			// The URL extra is added only when non-empty, so MainActivity sees no action_push_url
			// for messages without one.
			String pushUrl = data.get(getString(R.string.notification_url));
			Utils.printLogD("chicest", "url : " + pushUrl);
			if (!TextUtils.isEmpty(pushUrl)) {
				intent.putExtra("action_push_url", pushUrl);
			}

			intent.putExtra("action_section_value", sectionValue);

			// sectionValue must parse as a decimal integer, or NumberFormatException ends this
			// method; it is both this request code and the notification id below, so a later push
			// with the same value, e.g. room 42, updates the intent extras (FLAG_UPDATE_CURRENT)
			// and replaces the shown notification.
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					Integer.valueOf(sectionValue), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

			Bitmap bitmap = null;
			// Any download or decode failure is caught and printed, and the notification is posted
			// without a picture; the download runs on the thread that called onMessageReceived.
			if (!TextUtils.isEmpty(data.get("img"))) {
				try {
					URL imageUrl = new URL(data.get("img"));
					URLConnection conn = imageUrl.openConnection();
					conn.connect();
					BufferedInputStream bis = new BufferedInputStream(
							conn.getInputStream());
					bitmap = BitmapFactory.decodeStream(bis);
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			String channel_name = getString(R.string.notification_channel_name);
			String channel_id = getString(R.string.notification_channel_id);
			String channel_desc = getString(R.string.app_channel_desc);

			// Re-creating an existing channel id only updates its name and description, so this
			// runs for every message.
			NotificationChannel notificationChannel = new NotificationChannel(
					channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.setDescription(channel_desc);
			mNotificationManager.createNotificationChannel(notificationChannel);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel_id);
			builder.setContentTitle(data.get("title"))
					.setSmallIcon(R.drawable.push_icon)
					.setContentText(data.get("body"))
					.setAutoCancel(true)
					.setVibrate(new long[] { 0, 500 })
					.setContentIntent(pendingIntent)
					.setChannelId(channel_id);

			// Without a decoded image the plain title and body layout is used.
			if (bitmap != null) {
				builder.setStyle(new NotificationCompat.BigPictureStyle()
						.setBigContentTitle(data.get("title"))
						.setSummaryText(data.get("body"))
						.bigPicture(bitmap));
			}

			if (mNotificationManager != null) {
				mNotificationManager.notify(Integer.valueOf(data.get(getString(R.string.notification_val))), builder.build());
			}
		}
	}

}
