package com.dalsabex.prometheus.core.importexport;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.serialization.GroupSerializer;

import de.thieme.prometheus.LernKarten.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Item zum mailen anlegen und senden.
 */
public class PinGroupSharer {

	/***
	 * Kreiert die PinGroups im Attachment Format und liefert die Uri dafuer zurueck.
	 *
	 * @param context	Context Activity
	 * @param exportFilename	Filename und Dateiendung
	 * @param groups	PinGruppen Liste
	 * @return	Uri des angelegten Files
	 */
	public Uri createAttachmentUri(MainActivity context, String exportFilename, List<PinGroup> groups)
	{
		// Returns null when writing the file fails, so callers must check the result before
		// sharing the uri.
		GroupSerializer groupSerializer = new GroupSerializer();
		JSONArray exportJson = groupSerializer.groupsToJson(context, groups);
		Uri uri=null;
		try {
			// Files go into a pingroups folder in the cache directory. Only that one level is
			// created, since the cache directory itself comes from the platform.
			File prometheusPath = new File(context.getCacheDir(), "pingroups/");
			if(!prometheusPath.exists())
			{
				prometheusPath.mkdir();
			}

			// An existing file with the same name is overwritten, so repeated exports of one group
			// replace the earlier file.
			File attachment = new File(prometheusPath, exportFilename);
			FileOutputStream stream = new FileOutputStream(attachment);
			stream.write(exportJson.toString().getBytes());
			stream.close();
			// The authority must match the FileProvider declared in the manifest. Otherwise
			// getUriForFile throws IllegalArgumentException, which the IOException handler below
			// does not catch.
			uri = FileProvider.getUriForFile(context, "com.dalsabex.Prometheus.fileprovider", attachment);
			context.grantUriPermission(context.getApp().getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} catch (IOException e) {
			Log.e(context.getApp().getLogTag(),
					"Could not send the pinGroup as email attachment error is: " + e ,e);
		}
		return uri;
	}

	/***
	 * Verschickt die Pinliste ueber eine Dialogbox und abhaengig von den unterstuetzten Apps
	 * @param context	MainActivity als Context
	 * @param groupId	Id der PinGruppe
	 */
	public void sharePinGroup(final MainActivity context, Integer groupId)
	{
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(groupId);
		this.sharePinGroups(context, ids);
	}


	/***
	 * Verschickt die Pinliste ueber eine üblicherweise Email Dialogbox und versendet diese dann als
	 * Anhang
	 *
	 * @param context	Anzeigekontext
	 * @param groupIds	Liste der GroupId
	 */
	public void sharePinGroups(final MainActivity context, List<Integer> groupIds)
	{
		List<PinGroup> groups = new ArrayList<PinGroup>();
		for (Integer groupId :
				groupIds) {
			groups.add(context.getApp().database.pinGroups.getByOrdinal(groupId));
		}
		String filename ;

		if (groupIds.size() == 1) {
			// A single group names the file after the group with all non-word characters removed.
			// For example, "Arm & Hand" becomes "ArmHand." before the extension is added.
			filename = groups.get(0).name.replaceAll("\\W+", "") + ".";
		}
		else {
			// Several groups, or an empty id list, share this one fixed backup name.
			filename = "myBackupPinGroups.";
		}

		filename += context.getApp().getString(R.string.export_file_extension);
		Uri exportUri = this.createAttachmentUri(context, filename, groups);

		if(exportUri != null) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					context.getApp().getText(R.string.share_send_custom_pins_email_subject));
			@SuppressWarnings("deprecation")
			String bodyStringFromResource = String.format(
					context.getApp().getText(R.string.share_send_custom_pins_email_body).toString(),
					context.getApp().getPackageName());
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bodyStringFromResource));

			// The read grant lets the chosen app open the attachment uri.
			emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, exportUri);

			Intent chooserIntent = Intent.createChooser(emailIntent,
					context.getApp().getString(R.string.share_intentchooser_text_sendEmail));
			// The chooser result comes back to the activity under this request code.
			int REQUEST_CODE_OPEN_INTENT_CHOOSER = 9876;
			context.startActivityForResult(chooserIntent, REQUEST_CODE_OPEN_INTENT_CHOOSER);

		}
	}
}
