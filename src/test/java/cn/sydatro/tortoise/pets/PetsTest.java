/*
 * Drives the pet screens against a test server: pets and feeds are created directly over HTTP, and
 * photos are stored with a hand-built multipart upload. My Pets, the add and edit screen and Pet
 * Detail are then launched from intents and checked through their views, dialogs and the server's
 * pet list. logInOwner runs before each test and registers and logs in one owner, whose id scopes
 * every pet and feed call. NATIVE graphics mode gives real bitmap pixels, so isRed can tell a
 * loaded photo from the default image, and the reuse tests pass a shown cell or row back into
 * getView to check it is cleared. Dialog choices go through choose on the latest alert dialog, and
 * each started intent is taken with nextStarted and relaunched, so each step depends on the one
 * before it.
 */
package cn.sydatro.tortoise.pets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.sydatro.tortoise.AppTestBase;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.model.BlogBean;
import cn.sydatro.tortoise.common.model.PetInfo;
import cn.sydatro.tortoise.ui.profile.MyPetsActivity;
import cn.sydatro.tortoise.ui.profile.NewPetsActivity;
import cn.sydatro.tortoise.ui.profile.PetDetailActivity;

/** Pet jobs: add, my pets, pet detail, edit and delete (J40-J44). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetsTest extends AppTestBase {

    /**
     * Base for the pet and feed calls; paths are appended straight after the trailing slash.
     */
    private static final String SNS = "http://www.snsdemo.example:8080/sns/v1/";
    /**
     * The owner's id as returned by registration; every helper that builds a pet or feed request
     * reads it.
     */
    private String userId;

    @Before
    public void logInOwner() throws Exception {
        // Runs before each test, so userId is set before any helper or test body uses it.
        userId = registerOnServer("13800000001", "secret1", "Tom");
        logIn("13800000001", "secret1");
    }

    @Test
    public void addPetWithPhotoFromMyPets() throws Exception {
        MyPetsActivity myPets = launch(MyPetsActivity.class, new Intent("cn.sydatro.tortoise.MYPETS"));
        GridView grid = myPets.findViewById(R.id.pets_grid);
        // With no pets yet, cell 0 is the add cell, and tapping it starts the new-pet screen.
        grid.performItemClick(null, 0, 0);
        Intent addCell = nextStarted();
        assertEquals("cn.sydatro.tortoise.NEWPETS", addCell.getAction());
        NewPetsActivity add = launch(NewPetsActivity.class, addCell);
        type(add, R.id.petsname_edit, "Shelly");
        click(add, R.id.petstype_lay);
        // Item index 2 in the type dialog ends up as cid "2" on the server.
        choose(2);
        click(add, R.id.petsgender_lay);
        // Item index 1 in the gender dialog ends up as sex "2", one more than the index.
        choose(1);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(add, R.id.pets_profile_lay);
        // Item 0 of the photo dialog starts the gallery pick that nextStarted returns below.
        choose(0);
        File picked = new File(add.getCacheDir(), "picked.png");
        // A one-byte file that is not an image; the test only needs its Uri, and later checks that
        // the app left it unchanged.
        Files.write(picked.toPath(), new byte[] {1});
        // The first result answers the pick, after which the app starts a crop whose result
        // carries the bitmap under "data".
        shadowOf(add).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A 12x12 bitmap, so an uploaded width of 12 shows that the cropped bitmap, not the picked
        // file, was uploaded.
        Bitmap cropped = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        shadowOf(add).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        click(add, R.id.right_btn);
        waitFor("the pet added", add::isFinishing);

        // The only pet the owner has, so index 0.
        JsonObject pet = petsOnServer().get(0).getAsJsonObject();
        assertEquals("Shelly", pet.get("petName").getAsString());
        assertEquals("2", pet.get("cid").getAsString());
        assertEquals("2", pet.get("sex").getAsString());
        byte[] uploaded = download(pet.get("petImgId").getAsString());
        assertEquals(12, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
        assertArrayEquals("the picked picture stays as it was", new byte[] {1}, Files.readAllBytes(picked.toPath()));
        // Two cells means the new pet plus the add cell, and the name check shows the pet comes
        // before the add cell.
        waitFor("the pet in the grid", () -> grid.getAdapter().getCount() == 2);
        assertEquals("Shelly", nameIn(grid, 0));
    }

    @Test
    public void myPetsTapOpensPetAndLongPressOffersEditAndDelete() throws Exception {
        // An empty imgId adds the pet without a photo.
        addPetOnServer("Shelly", "1", "1", "");
        addPetOnServer("Rocky", "3", "2", "");
        // Three cells are the two pets plus the add cell.
        GridView grid = myPetsGrid(3);
        // The second pet added sits at position 1.
        assertEquals("Rocky", nameIn(grid, 1));

        longPress(grid, 0);
        // The long-press dialog offers two items; item 0 edits and, as the delete test shows, item
        // 1 deletes.
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        // The long press must not also count as a tap that opens the pet.
        assertNull("a long press opens no pet", nextStarted());
        choose(0);
        Intent edit = nextStarted();
        assertEquals("cn.sydatro.tortoise.EDITPETS", edit.getAction());
        assertEquals("Shelly", ((PetInfo) edit.getSerializableExtra("petinfo")).getPetName());

        // This click is given the real child view and id, unlike the add-cell click.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent view = nextStarted();
        assertEquals("cn.sydatro.tortoise.VIEWPET", view.getAction());
        assertEquals("Rocky", ((PetInfo) view.getSerializableExtra("petinfo")).getPetName());
    }

    @Test
    public void petDetailShowsPetPhotoAndFeedsAndOpensAFeed() throws Exception {
        // The uploaded red PNG's file id becomes the pet's image, so the detail header can show
        // red.
        String petId = addPetOnServer("Shelly", "2", "2", upload(redPng()));
        // The petId ties the feed to this pet, so it shows in the pet's detail list.
        post(SNS + "feed/add", "{\"userId\":\"" + userId + "\",\"petId\":\"" + petId
                + "\",\"cid\":1,\"text\":\"first walk\"}");
        GridView grid = myPetsGrid(2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PetDetailActivity detail = launch(PetDetailActivity.class, nextStarted());

        assertEquals("Shelly", text(detail, R.id.pets_name_txt));
        // These are the labels the app shows for cid 2 and sex 2.
        assertEquals("半水栖", text(detail, R.id.pets_type_txt));
        assertEquals("母", text(detail, R.id.sale_txt));
        ImageView head = detail.findViewById(R.id.pets_header);
        // The photo loads in the background, so the test waits for red pixels instead of asserting
        // at once.
        waitFor("the pet's photo", () -> isRed(head));
        ListView feeds = detail.findViewById(R.id.pet_detail_list);
        waitFor("the pet's feed", () -> feeds.getChildCount() == 1);
        View row = feeds.getChildAt(0);
        assertEquals("first walk", ((TextView) row.findViewById(R.id.feed_content_tv)).getText().toString());
        // Tapping the feed info area opens the blog feed detail, carrying the feed as a BlogBean.
        row.findViewById(R.id.feedinfo_lay).performClick();
        Intent open = nextStarted();
        assertEquals("cn.sydatro.tortoise.BLOG_FEED_DETAIL_ACTIVITY", open.getAction());
        assertEquals("first walk", ((BlogBean) open.getSerializableExtra("blogBean")).getText());
    }

    /** A pet without a photo shows the default image, also in a reused cell that showed another pet's photo. */
    @Test
    public void aPetWithoutAPhotoShowsNoOtherPetsPhoto() throws Exception {
        addPetOnServer("Biscuit", "1", "1", upload(redPng()));
        addPetOnServer("Pistachio", "1", "2", "");
        GridView grid = myPetsGrid(3);
        // Biscuit is the first cell and the only pet with a photo.
        View biscuit = grid.getChildAt(0);
        waitFor("Biscuit's photo", () -> isRed(biscuit.findViewById(R.id.pet_image)));
        // Passing Biscuit's cell as the convertView makes the adapter reuse it for Pistachio at
        // position 1.
        View reused = grid.getAdapter().getView(1, biscuit, grid);
        assertEquals("Pistachio", ((TextView) reused.findViewById(R.id.tv_pet_name)).getText().toString());
        // The red photo has to be replaced, either by a bitmap that is not red or by a drawable
        // that is not a bitmap.
        assertFalse(isRed(reused.findViewById(R.id.pet_image)));
    }

    /** A feed without a photo shows no other feed's photo in a reused row. */
    @Test
    public void aFeedWithoutAPhotoShowsNoOtherFeedsPhoto() throws Exception {
        String petId = addPetOnServer("Shelly", "2", "2", "");
        String feed = SNS + "feed/add";
        post(feed, "{\"userId\":\"" + userId + "\",\"petId\":\"" + petId + "\",\"cid\":1,\"text\":\"plain\"}");
        post(feed, "{\"userId\":\"" + userId + "\",\"petId\":\"" + petId + "\",\"cid\":1,\"text\":\"photo\",\"sourceId\":\""
                + upload(redPng()) + "\"}");
        GridView grid = myPetsGrid(2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ListView feeds = launch(PetDetailActivity.class, nextStarted()).findViewById(R.id.pet_detail_list);
        waitFor("the pet's feeds", () -> feeds.getChildCount() == 2);
        // The test does not fix the row order, so p is the index of the row showing the photo
        // feed.
        int p = "photo".equals(((TextView) feeds.getChildAt(0).findViewById(R.id.feed_content_tv)).getText().toString()) ? 0 : 1;
        View photoRow = feeds.getChildAt(p);
        waitFor("the feed's photo", () -> isRed(photoRow.findViewById(R.id.head_iv)));
        // The index of the other row: with p 0 it is the first visible position plus 1, and with p
        // 1 it is that position plus 0.
        View reused = feeds.getAdapter().getView(feeds.getFirstVisiblePosition() + 1 - p, photoRow, feeds);
        assertEquals("plain", ((TextView) reused.findViewById(R.id.feed_content_tv)).getText().toString());
        assertFalse(isRed(reused.findViewById(R.id.head_iv)));
    }

    /**
     * A solid 16x16 red image, so every pixel is red and checking pixel (0, 0) is enough.
     */
    private static byte[] redPng() {
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * Only a bitmap drawable can count as red here; any other drawable, or none, gives false.
     */
    private static boolean isRed(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED;
    }

    @Test
    public void editPetFromItsDetail() throws Exception {
        // Stored with cid "0" and sex "1", whose labels the edit screen has to show below.
        addPetOnServer("Shelly", "0", "1", "");
        GridView grid = myPetsGrid(2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PetDetailActivity detail = launch(PetDetailActivity.class, nextStarted());
        click(detail, R.id.pets_lay);
        NewPetsActivity edit = launch(NewPetsActivity.class, nextStarted());
        assertEquals("Shelly", text(edit, R.id.petsname_edit));
        assertEquals("水龟", text(edit, R.id.petstype_edit));
        assertEquals("公", text(edit, R.id.petsgender_edit));
        // A picker that answers without a picture changes nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(edit, R.id.pets_profile_lay);
        choose(0);
        // An OK result with no data Uri.
        shadowOf(edit).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent());

        type(edit, R.id.petsname_edit, "Rocky");
        click(edit, R.id.petstype_lay);
        choose(2);
        click(edit, R.id.petsgender_lay);
        choose(1);
        click(edit, R.id.right_btn);
        waitFor("the pet saved", edit::isFinishing);

        JsonObject pet = petsOnServer().get(0).getAsJsonObject();
        assertEquals("Rocky", pet.get("petName").getAsString());
        // The same index-to-value mapping as when adding: type item 2 gives cid "2" and gender
        // item 1 gives sex "2".
        assertEquals("2", pet.get("cid").getAsString());
        assertEquals("2", pet.get("sex").getAsString());
        // The detail screen, which stayed open under the edit screen, has to pick up the new name.
        waitFor("the detail refreshed", () -> "Rocky".equals(text(detail, R.id.pets_name_txt)));
        assertEquals("半水栖", text(detail, R.id.pets_type_txt));
        assertEquals("母", text(detail, R.id.sale_txt));
        waitFor("the grid refreshed", () -> "Rocky".equals(nameIn(grid, 0)));
    }

    @Test
    public void deletePetByLongPressAndFromTheEditScreen() throws Exception {
        addPetOnServer("Shelly", "0", "1", "");
        addPetOnServer("Rocky", "1", "2", "");
        GridView grid = myPetsGrid(3);
        // Long press, then item 1, deletes the first pet with no further step in between.
        longPress(grid, 0);
        choose(1);
        // Two cells are the remaining pet plus the add cell.
        waitFor("the pet gone from the grid", () -> grid.getAdapter().getCount() == 2);
        assertEquals("Rocky", nameIn(grid, 0));
        assertEquals(1, petsOnServer().size());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PetDetailActivity detail = launch(PetDetailActivity.class, nextStarted());
        click(detail, R.id.pets_lay);
        NewPetsActivity edit = launch(NewPetsActivity.class, nextStarted());
        // Deleting from the edit screen has to close both the edit screen and the detail
        // underneath it.
        click(edit, R.id.btn_del);
        waitFor("the edit screen closed", edit::isFinishing);
        assertTrue(detail.isFinishing());
        // Only the add cell is left.
        waitFor("the grid emptied", () -> grid.getAdapter().getCount() == 1);
        assertEquals(0, petsOnServer().size());
    }

    /** Opens my pets and waits for the server's pets (and the add cell) in the grid. */
    private GridView myPetsGrid(int cells) throws InterruptedException {
        MyPetsActivity myPets = launch(MyPetsActivity.class, new Intent("cn.sydatro.tortoise.MYPETS"));
        GridView grid = myPets.findViewById(R.id.pets_grid);
        // Checking both the adapter count and the child count makes sure the cells are laid out,
        // because callers read them with getChildAt.
        waitFor("the pets in the grid", () -> grid.getAdapter().getCount() == cells && grid.getChildCount() == cells);
        return grid;
    }

    /** Presses a cell for longer than the long-press time, as a finger does. */
    private static void longPress(GridView grid, int position) {
        View cell = grid.getChildAt(position);
        // The middle of the cell in the grid's coordinates, so the touch lands on that cell.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling for twice the long-press timeout lets the delayed long-press check fire before
        // the finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
        // The UP event shares the DOWN's down time so it ends the same gesture; idling afterwards
        // runs the work it posts, such as showing the dialog.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private String addPetOnServer(String name, String cid, String sex, String imgId) throws Exception {
        // cid and sex are sent as strings and an empty imgId means no photo; the petId in the
        // reply is returned for tying feeds to the pet.
        String reply = post(SNS + "pet/add/", "{\"userId\":\"" + userId + "\",\"petName\":\"" + name
                + "\",\"cid\":\"" + cid + "\",\"sex\":\"" + sex + "\",\"petImgId\":\"" + imgId + "\"}");
        return JsonParser.parseString(reply).getAsJsonObject().get("petId").getAsString();
    }

    /** Stores a file on the server as the upload call does; returns its id. */
    private static String upload(byte[] data) throws Exception {
        // Builds the multipart body by hand: the boundary "b" in the header has to match the
        // delimiters written below.
        HttpURLConnection c = (HttpURLConnection) new URL("http://upload.example:8080/italk-ofs/uploadfile?type=1")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        try (OutputStream out = c.getOutputStream()) {
            out.write("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n\r\n".getBytes());
            out.write(data);
            out.write("\r\n--b--\r\n".getBytes());
        }
        try (InputStream in = c.getInputStream()) {
            // The file id is read from retDesc.id in the JSON reply.
            return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject()
                    .getAsJsonObject("retDesc").get("id").getAsString();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user's pets, as the server lists them. */
    private JsonArray petsOnServer() throws Exception {
        // Reads the petList array from the server's list for the owner; the tests check it by size
        // and by index 0.
        return JsonParser.parseString(get(SNS + "pet/list/" + userId)).getAsJsonObject().getAsJsonArray("petList");
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static byte[] download(String fileId) throws Exception {
        // Fetches the stored bytes by file id, so a test can decode exactly what was uploaded.
        try (InputStream in = new URL("http://files.example:8080/italk-ofs/downloadfile?fileId=" + fileId).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void choose(int item) {
        // Acts on the most recently shown alert dialog, so it has to be called after the tap that
        // opens that dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static String nameIn(GridView grid, int position) {
        // Builds a fresh view with no convertView, so it reads the adapter's current data rather
        // than a cell already on screen.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_pet_name))
                .getText().toString();
    }
}
