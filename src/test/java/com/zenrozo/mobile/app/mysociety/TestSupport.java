package com.zenrozo.mobile.app.mysociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.authentication.SignIn;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.SubscribeFeatures;
import com.zenrozo.mobile.app.mysociety.model.UserDetails;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Shared by the job tests: the backend stand-in in this JVM, waiting for answers, and a user's way in. */
public final class TestSupport {

    static {
        System.setProperty("mysociety.baseUrl", "http://127.0.0.1:" + BackendStandIn.start(0) + "/api/");
    }

    /** The screens opened by the running test, ended by end(). */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private TestSupport() {
    }

    /** Opens the screen as the system does (create, start, resume) and keeps it for end(). */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** The app's OkHttp client: a test's client made from it shares its dispatcher, so end() waits for its calls too. */
    public static OkHttpClient appClient() {
        return (OkHttpClient) ApiClient.getApiClient().callFactory();
    }

    /**
     * Ends a test: lets every call its screens sent (and every upload) answer on the main looper, then closes the
     * screens it opened, so that no late answer runs in the next test.
     */
    public static void end() {
        Dispatcher calls = appClient().dispatcher();
        BooleanSupplier quiet = () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "storage-upload".equals(t.getName()));
        try {
            do {
                waitFor(quiet);
                shadowOf(Looper.getMainLooper()).idle();
            } while (!quiet.getAsBoolean());
            for (int i = opened.size() - 1; i >= 0; i--) {
                opened.get(i).close();
            }
        } finally {
            opened.clear();
        }
    }

    public static ApiInterface api() {
        return ApiClient.getApiClient().create(ApiInterface.class);
    }

    /** Runs the main looper until the condition holds: the stand-in answers on OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The row of a list whose text view shows exactly the text, or null. */
    public static View row(Activity home, int list, int textId, String text) {
        RecyclerView rows = home.findViewById(list);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The next activity the home started for that screen, skipping others, or null. */
    public static Intent started(Activity home, Class<?> screen) {
        Intent started = shadowOf(home).getNextStartedActivity();
        while (started != null && (started.getComponent() == null || !screen.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(home).getNextStartedActivity();
        }
        return started;
    }

    /** Picks a reports month spinner's entry by its text, "<Month> <Year>". */
    public static void pickMonth(Spinner months, YearMonth month) {
        String text = month.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + month.getYear();
        for (int i = 0; i < months.getAdapter().getCount(); i++) {
            if (text.equals(months.getAdapter().getItem(i))) {
                months.setSelection(i);
                return;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    /** A name no other test uses: the stand-in keeps one store for the whole run. */
    public static String unique(String prefix) {
        return prefix + " " + System.nanoTime();
    }

    /** Makes uploads fail (the storage folder is a plain file); returns the setting to restore. */
    public static String brokenStorage() throws IOException {
        String kept = System.getProperty("mysociety.storageDir");
        System.setProperty("mysociety.storageDir", File.createTempFile("storage", ".file").getPath());
        return kept;
    }

    public static void restoreStorage(String kept) {
        if (kept == null) {
            System.clearProperty("mysociety.storageDir");
        } else {
            System.setProperty("mysociety.storageDir", kept);
        }
    }

    /** Subscribes a society with its secretary's e-mail, as SubscribeSociety2 posts it. */
    public static void subscribe(String society, String secretaryEmail) throws IOException {
        SubscribeFeatures features = new SubscribeFeatures();
        features.societyName = society;
        features.secretary_email = secretaryEmail;
        features.requested_features = new ArrayList<>();
        assertTrue(api().selectFeatures(features).execute().isSuccessful());
    }

    /** Creates the sign-in account and the backend user, as Registration does; returns the uid. */
    public static String register(String society, String email, String memberType, String role, String flat) throws IOException {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UserDetails user = new UserDetails();
        user.uid = uid;
        user.email = email;
        user.societyName = society;
        user.memberType = memberType;
        user.role = role;
        user.flat_no = flat;
        assertTrue(api().sendUserDetails(user).execute().isSuccessful());
        return uid;
    }

    public static void approve(String uid, String society) throws IOException {
        assertTrue(api().updateMemberStatus(uid, society, Constants.approved).execute().isSuccessful());
    }

    /** Signs in through the SignIn screen and returns the intent of the home it starts. */
    public static Intent signIn(String society, String email) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignIn.class)
                .putExtra(Constants.society_drop_down, society);
        Activity signIn = open(SignIn.class, intent).get();
        waitFor(() -> ((android.widget.Spinner) signIn.findViewById(R.id.dropdownsocietyLogin)).getAdapter().getCount() > 1);
        ((EditText) signIn.findViewById(R.id.emailIDLogin)).setText(email);
        ((EditText) signIn.findViewById(R.id.password)).setText("secret1");
        signIn.findViewById(R.id.signInLogin).performClick();
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        return shadowOf(signIn).getNextStartedActivity();
    }

    /**
     * Plays the gallery app: a picture file offered by a content provider (with the MediaStore DATA column the
     * screens read), a pick activity for image/*, and storage access granted. Returns the picture's Uri.
     */
    public static Uri galleryPicture() throws Exception {
        File picture = File.createTempFile("proof", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Gallery.file = picture;
        return Uri.parse("content://gallery/" + picture.getName());
    }

    /** Answers the screen's pick request with the picture, as the gallery app does. */
    public static void pick(Activity home, Uri picture) {
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        while (request.requestCode < 0) { // activities started without a result, e.g. by SignIn
            request = shadowOf(home).getNextStartedActivityForResult();
        }
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Taps the screen's photo button, answers the pick with the picture and waits until the upload's dialog closes. */
    public static void upload(Activity home, int button, Uri picture) {
        home.findViewById(button).performClick();
        pick(home, picture);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    /** As upload, with a gallery that gives no file path for the picture. */
    public static void uploadWithoutPath(Activity home, int button, Uri picture) {
        Gallery.withoutPath = true;
        try {
            upload(home, button, picture);
        } finally {
            Gallery.withoutPath = false;
        }
    }

    public static class Gallery extends ContentProvider {
        static File file;
        /** Leaves the DATA column empty, as scoped storage and cloud pickers do; a test that sets it resets it. */
        public static boolean withoutPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{withoutPath ? null : file.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Registers, approves where asked, signs in and opens the home of that role. */
    public static <T extends Activity> T home(Class<T> home, String society, String email, String memberType,
                                              String role, String flat, boolean approved) throws IOException {
        String uid = register(society, email, memberType, role, flat);
        if (approved) {
            approve(uid, society);
        }
        Intent intent = signIn(society, email);
        assertEquals(home.getName(), intent.getComponent().getClassName());
        return open(home, intent).get();
    }
}
