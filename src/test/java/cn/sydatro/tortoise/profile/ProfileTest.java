/*
 * Robolectric tests of the own-profile screens: each test sets up users on the test server through
 * the base-class helpers, logs in, drives the activities with clicks and typing, then checks both
 * what the screens show and what the server stored. Robolectric only records activities started
 * for a result, so edit and pickAndCrop play the editor, picker and crop steps by hand and feed
 * each answer back with receiveResult. saveAndGetImgId links the two stores by checking that the
 * image id saved locally is also the one on the server.
 */
package cn.sydatro.tortoise.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sydatro.tortoise.AppTestBase;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.db.ProfileInfoDbHelper;
import cn.sydatro.tortoise.ui.profile.ProfileInfoEditActivity;
import cn.sydatro.tortoise.ui.profile.ProfileModifyActivity;
import cn.sydatro.tortoise.ui.profile.ProfileTabActivity;
import cn.sydatro.tortoise.ui.profile.SettingsActivity;

/** Own profile, editing it and its avatar, and the settings entry (J32-J34). */
public class ProfileTest extends AppTestBase {

    /**
     * Profile and follow paths are appended to this base, as "profile/update/<id>", "profile/<id>"
     * or "<from>/follow/<to>/1".
     */
    static final String SNS = "http://www.snsdemo.example:8080/sns/v1/user/";

    /** Registers "Alice" (signature and address on the server); returns her userId. */
    static String alice() throws Exception {
        String me = registerOnServer("13800000001", "pw1", "Alice");
        // Signature and address are set straight on the server, never typed in the app, so the tab
        // assertions prove the app reads them from there.
        post(SNS + "profile/update/" + me, "{\"signature\":\"slow and steady\",\"address\":\"Hangzhou\"}");
        return me;
    }

    static String logInAlice() throws Exception {
        String me = alice();
        // Runs after the update in alice(), so the server already holds the signature and address
        // when the login happens.
        logIn("13800000001", "pw1");
        return me;
    }

    static String text(Activity a, int id) {
        // The cast assumes the id names a TextView in the activity's layout; an id that isn't
        // there gives a NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ownProfileShowsFieldsCountsAndEntries() throws Exception {
        String bob = registerOnServer("13800000002", "pw2", "Bob");
        // Bob follows Alice before she logs in, so her tab must show 0 followed and 1 fan.
        post(SNS + bob + "/follow/" + alice() + "/1", null);
        logIn("13800000001", "pw1");
        ProfileTabActivity tab = launch(ProfileTabActivity.class, new Intent("cn.sydatro.tortoise.PROFILETAB"));
        assertEquals("Alice", text(tab, R.id.user_name_txt));
        assertEquals("Hangzhou", text(tab, R.id.province_txt));
        assertEquals("slow and steady", text(tab, R.id.signature_txt));
        assertEquals("0", text(tab, R.id.concern_count_txt));
        assertEquals("1", text(tab, R.id.fans_count_txt));
        // entries and actions are parallel arrays: entries[i] must start the action
        // "cn.sydatro.tortoise." + actions[i], so keep both in the same order and length.
        int[] entries = {R.id.profile_info_lay, R.id.concern_lay, R.id.my_pets_lay, R.id.my_settings_lay};
        String[] actions = {"PROFILEMODIFY", "FOLLOWLIST", "MYPETS", "SETTINGS"};
        for (int i = 0; i < entries.length; i++) {
            click(tab, entries[i]);
            // Only the action of the started intent is compared, not its extras or target class.
            assertEquals("cn.sydatro.tortoise." + actions[i], nextStarted().getAction());
        }
        // The click on the settings row only records an intent, so the settings screen is launched
        // separately to test its about row.
        SettingsActivity settings = launch(SettingsActivity.class, new Intent("cn.sydatro.tortoise.SETTINGS"));
        click(settings, R.id.about_lay);
        assertEquals("cn.sydatro.tortoise.SETTINGSABOUT", nextStarted().getAction());
    }

    /** Opens the editor from a row of the modify screen, types the text and hands the result back. */
    private static void edit(ProfileModifyActivity modify, int row, String value) {
        click(modify, row);
        // The request intent is taken from the shadow and copied into the launch below, so the
        // editor gets the same extras the modify screen sent for this row.
        Intent request = shadowOf(modify).getNextStartedActivityForResult().intent;
        ProfileInfoEditActivity editor = launch(ProfileInfoEditActivity.class, new Intent(request));
        type(editor, R.id.profile_info_et, value);
        click(editor, R.id.right_btn);
        // The result is delivered with the original request, so the modify screen's
        // onActivityResult sees the request code it used itself.
        shadowOf(modify).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    @Test
    public void editedProfileIsSavedOnServerAndShownOnTab() throws Exception {
        String me = logInAlice();
        ProfileModifyActivity modify = launch(ProfileModifyActivity.class, new Intent("cn.sydatro.tortoise.PROFILEMODIFY"));
        edit(modify, R.id.nickname_lay, "Alicia");
        edit(modify, R.id.addr_lay, "Suzhou");
        edit(modify, R.id.signatrue_lay, "shell first");
        click(modify, R.id.sex_lay);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position 1 of the gender dialog; the server check below expects gender "女" for it.
        dialog.getListView().performItemClick(null, 1, 1);
        click(modify, R.id.right_btn);
        // Finishing marks a successful save; takenNicknameIsRefused checks the opposite case.
        waitFor("the save", modify::isFinishing);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        // The body is matched as substrings, so key order and extra fields don't matter, but the
        // exact "key":"value" spacing does.
        String onServer = post(SNS + "profile/" + me, null);
        assertTrue(onServer, onServer.contains("\"nickname\":\"Alicia\"") && onServer.contains("\"gender\":\"女\"")
                && onServer.contains("\"address\":\"Suzhou\"") && onServer.contains("\"signature\":\"shell first\""));
        ProfileTabActivity tab = launch(ProfileTabActivity.class, new Intent("cn.sydatro.tortoise.PROFILETAB"));
        assertEquals("Alicia", text(tab, R.id.user_name_txt));
        assertEquals("Suzhou", text(tab, R.id.province_txt));
        assertEquals("shell first", text(tab, R.id.signature_txt));
        // Gender is not on the tab, so a fresh modify screen shows whether it was stored.
        ProfileModifyActivity again = launch(ProfileModifyActivity.class, new Intent("cn.sydatro.tortoise.PROFILEMODIFY"));
        assertEquals("女", text(again, R.id.sex_info_txt));
    }

    @Test
    public void takenNicknameIsRefused() throws Exception {
        // Bob is registered first, so his name is already taken when Alice tries to use it.
        registerOnServer("13800000002", "pw2", "Bob");
        logInAlice();
        ProfileModifyActivity modify = launch(ProfileModifyActivity.class, new Intent("cn.sydatro.tortoise.PROFILEMODIFY"));
        edit(modify, R.id.nickname_lay, "Bob");
        click(modify, R.id.right_btn);
        waitFor("the refusal", () -> "更新失败,用户昵称重复".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen must stay open, so the user can pick another name.
        assertFalse(modify.isFinishing());
    }

    /** A small picture the gallery or camera would have written. */
    private static File picture(String name) throws Exception {
        // Written under the external storage directory, where the gallery and camera steps of the
        // app look for pictures.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The source is 300x300, unlike the 120x120 crop, so a width check can tell the two
            // apart.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Picks the dialog item, answers the picker with the given data, then the crop with a bitmap. */
    private void pickAndCrop(ProfileModifyActivity modify, int item, Intent picked) {
        // Set before the header click, so the app sees external storage as mounted when it offers
        // the picture sources.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(modify, R.id.profile_modify_header);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        Intent picker = shadowOf(modify).getNextStartedActivityForResult().intent;
        // For the camera case, picked is null and the test relies on the file written to
        // tortoise/tmp_profilepic.jpg beforehand.
        shadowOf(modify).receiveResult(picker, Activity.RESULT_OK, picked);
        Intent crop = shadowOf(modify).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answers with a 120x120 bitmap in the "data" extra; the gallery test expects the
        // upload to be that bitmap.
        shadowOf(modify).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
    }

    private String saveAndGetImgId(ProfileModifyActivity modify, String me) throws Exception {
        click(modify, R.id.right_btn);
        waitFor("the avatar save", modify::isFinishing);
        // The id is read from the local profile store after the save, then must match the imgId
        // the server returns.
        String imgId = ProfileInfoDbHelper.getInstance().getProfileInfoModel(me).getImgId();
        assertTrue(post(SNS + "profile/" + me, null).contains("\"imgId\":\"" + imgId + "\""));
        return imgId;
    }

    @Test
    public void avatarFromGalleryIsUploadedSavedAndShown() throws Exception {
        String me = logInAlice();
        ProfileModifyActivity modify = launch(ProfileModifyActivity.class, new Intent("cn.sydatro.tortoise.PROFILEMODIFY"));
        File shell = picture("DCIM/shell.jpg");
        pickAndCrop(modify, 0, new Intent().setData(Uri.fromFile(shell)));
        String imgId = saveAndGetImgId(modify, me);
        assertEquals("the picked picture stays as it was", 300, android.graphics.BitmapFactory.decodeFile(shell.getPath()).getWidth());
        byte[] uploaded = new java.net.URL("http://files.example:8080/italk-ofs/downloadfile?fileId=" + imgId)
                .openStream().readAllBytes();
        // A width of 120 shows the cropped bitmap was uploaded, not the 300-pixel source.
        assertEquals(120, android.graphics.BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
        // The profile tab keeps the new avatar as the own cached thumbnail; left while it downloads,
        // it shows the avatar when the user comes back.
        ActivityController<ProfileTabActivity> tab;
        synchronized (server) { // the server answers the download only once the tab is left
            tab = Robolectric.buildActivity(ProfileTabActivity.class, new Intent("cn.sydatro.tortoise.PROFILETAB")).setup();
            // Idling runs the work posted during setup while the tab is still resumed, before
            // pause() is called.
            shadowOf(Looper.getMainLooper()).idle();
            tab.pause();
        }
        // Polls until the local profile store holds the thumbnail fetched while the tab was
        // paused.
        waitFor("the cached avatar", () -> ProfileInfoDbHelper.getInstance().getProfileInfoModel(me).getLittleAvatar() != null);
        tab.resume();
        ImageView head = tab.get().findViewById(R.id.user_header);
        // A null drawable, or one still made from the default avatar resource, keeps the wait
        // going.
        waitFor("the avatar on the tab", () -> head.getDrawable() != null
                && shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.icon_default_avatar);
    }

    @Test
    public void avatarFromCameraIsUploadedAndSaved() throws Exception {
        String me = logInAlice();
        ProfileModifyActivity modify = launch(ProfileModifyActivity.class, new Intent("cn.sydatro.tortoise.PROFILEMODIFY"));
        // The return value is not needed: the camera step is answered with null data, and this
        // file stands in for the camera's output.
        picture("tortoise/tmp_profilepic.jpg");
        pickAndCrop(modify, 1, null);
        // Only checks that a non-empty image id was stored; the uploaded bytes are not compared in
        // this test.
        assertTrue(saveAndGetImgId(modify, me).length() > 0);
    }
}
