/*
 * Builds storage paths for downloaded and profile media, registers files with the Android
 * MediaStore, resolves content URIs to local file paths, and produces thumbnail bitmaps. Paths
 * come from StorageExtra's default download directory plus either a per-type subfolder from
 * getSubFolder or a per-user profile folder. Folders whose files should stay out of the media
 * gallery get an empty .nomedia file. The URI resolvers first treat the URI path as a plain file
 * and query the ContentResolver only when no such file exists. All methods are static and share no
 * state beyond the files they create; many catch exceptions, print them and return null or false
 * instead of throwing.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;

import com.belmevia.app.android.friendcaller.backward.media.__ThumbnailUtils;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageType;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessagingManager;
import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.common.StringLocation;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.GooglePlaces;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.SimplePlace;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Set of utility methods for media.
 * 
 */
public class MediaExtra {

    /**
     * Hidden, dot-prefixed names for a temporary picture and its cropped copy;
     * deleteTemporaryFiles looks for both in the Image media folder.
     */
    public static final String TMP_IMAGE = ".friendcaller_tmp_picture.png";
    public static final String TMP_IMAGE_CROP = ".friendcaller_tmp_picture_crop.png";

    /**
     * Maps a download type to a relative folder ending in a slash, e.g. Thumb gives "thumbs/". Any
     * type without a case, such as Image, gets an empty string, so its files land directly in the
     * download directory. A null type throws from the switch.
     */
    public static String getSubFolder(DownloadType type) {
        String subFolder = "";
        switch (type) {
        case File:
            subFolder = "richmedia_files/";
            break;
        case Thumb:
            subFolder = "thumbs/";
            break;
        case UserImage:
            subFolder = "usr_images/";
            break;
        default:
            subFolder = "";
            break;
        }

        return subFolder;
    }

    /**
     * Profile folders are the download directory plus "/profile" and the user id with no
     * separator, so user id 42 gives "<dir>/profile42".
     */
    private static String getProfileMediaFolder(String userid) {
        return new StringBuilder(String.valueOf(StorageExtra.getDefaultDownloadDirectory(true)))
                .append("/profile").append(userid).toString();
    }

    /**
     * Creates the user's profile folder and an empty .nomedia file inside it so that Android's
     * media scanner skips the pictures. Null or empty ids do nothing, and I/O errors are only
     * printed.
     */
    private static void initProfileMediaFolder(String userid) {

        if (!StringExtra.isNullOrEmpty(userid)) {
            try {
                String folderName = getProfileMediaFolder(userid);
                File folder = new File(folderName);
                if (!folder.exists())
                    folder.mkdirs();
                File nomedia = new File(folderName + "/.nomedia");
                if (!nomedia.exists())
                    nomedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works on the same profile folder as initProfileMediaFolder, with the same .nomedia step and
     * the same handling of empty ids and errors.
     */
    private static void initUserImagesMediaFolder(String userid) {

        if (!StringExtra.isNullOrEmpty(userid)) {
            try {
                String folderName = getProfileMediaFolder(userid);
                File folder = new File(folderName);
                if (!folder.exists())
                    folder.mkdirs();
                File nomedia = new File(folderName + "/.nomedia");
                if (!nomedia.exists())
                    nomedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a File for filename inside the user's profile folder, creating the folder chain
     * first; the file itself is not created. Calling mkdirs on the parent also covers a filename
     * that contains subfolders, e.g. "a/b.png". Any exception yields null, so callers must check
     * the result before use.
     */
    public static File getProfileMediaFile(String userid, String filename) {
        File file = null;
        try {
            initProfileMediaFolder(userid);
            String fullname = new StringBuilder(getProfileMediaFolder(userid))
                    .append("/").append(filename).toString();
            file = new File(fullname);
            file.getParentFile().mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Same as the three-argument form with folder creation turned on.
     */
    public static String getMediaPath(DownloadType type, String filename) {
        return getMediaPath(type, filename, true);
    }

    /**
     * Builds "<download dir>/<subfolder><nice filename>", e.g. Thumb and "x.png" give
     * "<dir>/thumbs/" followed by StringExtra.toNiceString("x.png"). With ensureDirectoryExist
     * false the path is only computed, and nothing on disk is touched.
     */
    public static String getMediaPath(DownloadType type, String filename,
            boolean ensureDirectoryExist) {
        String folder = new StringBuilder(
                String.valueOf(StorageExtra.getDefaultDownloadDirectory(false))).append("/")
                .append(getSubFolder(type)).toString();
        if (ensureDirectoryExist) {
            StorageExtra.ensureDirectoryExists(folder);

            // The .nomedia marker is written only for types whose doCreateMediaLink() returns
            // false, which keeps those files out of the gallery; a failure to create it is printed
            // and ignored.
            if (!type.doCreateMediaLink())
                try {
                    File nomedia = new File(new StringBuilder(folder)
                            .append("/.nomedia").toString());
                    if (!nomedia.exists())
                        nomedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
        // Appends a separator only if the folder does not already end with one; the folders built
        // above already end in "/".
        if (!folder.endsWith(File.separator))
            folder += File.separator;

        return new StringBuilder(folder).append(
                StringExtra.toNiceString(filename)).toString();
    }

    /**
     * Inserts a MediaStore image row pointing at an existing file and returns the new content URI
     * from the insert. dateTaken fills the added, taken and modified columns alike, and imageType
     * is a MIME subtype, e.g. "png" becomes "image/png". Latitude and longitude are stored only
     * when loc is non-null.
     */
    public static Uri saveImageToMediaStore(Context context,
            String imagePath, String imageType, String title,
            String description, long dateTaken, int orientation, Location loc) {

        ContentValues values = new ContentValues();

        values.put(Media.TITLE, title);
        values.put(Media.DISPLAY_NAME, title);
        values.put(Media.DESCRIPTION, description);
        values.put(Media.DATE_ADDED, dateTaken);
        values.put(Media.DATE_TAKEN, dateTaken);
        values.put(Media.DATE_MODIFIED, dateTaken);
        values.put(Media.MIME_TYPE, "image/" + imageType);
        values.put(Media.ORIENTATION, orientation);
        // The size is read from disk, so the file should be fully written before this call;
        // File.length() gives 0 for a missing file.
        values.put(Media.SIZE, new File(imagePath).length());
        if (loc != null) {
            values.put(Media.LATITUDE, loc.getLatitude());
            values.put(Media.LONGITUDE, loc.getLongitude());
        }
        values.put(Media.DATA, imagePath);

        ContentResolver resolver = context.getContentResolver();
        return resolver.insert(Media.EXTERNAL_CONTENT_URI, values);

    }

    /**
     * Video counterpart of saveImageToMediaStore: the same columns under Video.Media, a "video/"
     * MIME prefix, and no orientation column. Here imagePath and imageType name the video file and
     * its subtype.
     */
    public static Uri saveVideoToMediaStore(Context context,
            String imagePath, String imageType, String title,
            String description, long dateTaken, int orientation, Location loc) {

        ContentValues values = new ContentValues();

        values.put(Video.Media.TITLE, title);
        values.put(Video.Media.DISPLAY_NAME, title);
        values.put(Video.Media.DESCRIPTION, description);
        values.put(Video.Media.DATE_ADDED, dateTaken);
        values.put(Video.Media.DATE_TAKEN, dateTaken);
        values.put(Video.Media.DATE_MODIFIED, dateTaken);
        values.put(Video.Media.MIME_TYPE, "video/" + imageType);
        values.put(Video.Media.SIZE, new File(imagePath).length());
        if (loc != null) {
            values.put(Video.Media.LATITUDE, loc.getLatitude());
            values.put(Video.Media.LONGITUDE, loc.getLongitude());
        }
        values.put(Video.Media.DATA, imagePath);

        ContentResolver resolver = context.getContentResolver();
        return resolver.insert(Video.Media.EXTERNAL_CONTENT_URI, values);

    }

    /**
     * Removes the temporary picture and crop files from the Image media folder when they exist as
     * regular files. Resolving their paths may create that folder as a side effect.
     */
    public static void deleteTemporaryFiles() {
        try {
            String tmpImage = getMediaPath(DownloadType.Image, TMP_IMAGE);
            String tmpImageCrop = getMediaPath(DownloadType.Image,
                    TMP_IMAGE_CROP);
            File tmpFile = new File(tmpImage);
            if (tmpFile.exists() && tmpFile.isFile())
                tmpFile.delete();
            File tmpCropFile = new File(tmpImageCrop);
            if (tmpCropFile.exists() && tmpCropFile.isFile())
                tmpCropFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the picture at filename into the current profile's folder as "<profileId>.png" and
     * returns the new absolute path. It returns null when the source is missing, no profile or id
     * is available, the rename fails or anything throws. After a successful move the file no
     * longer exists at its old path.
     */
    public static String movePictureToProfileFolder(String filename) {
        String result = null;
        if (!StringExtra.isNullOrEmpty(filename))
            try {
                File srcFile = new File(filename);
                if (srcFile.exists() && srcFile.isFile()) {
                    Profile profile = Providers.getProfileProvider().getData();
                    if (profile != null
                            && !StringExtra.isNullOrEmpty(profile.getId())) {
                        String destFilename = new StringBuilder(
                                profile.getId()).append(".png").toString();
                        File destFile = getProfileMediaFile(profile.getId(),
                                destFilename);
                        // An existing picture of that name is deleted first so the new one takes
                        // its place. A null destFile from getProfileMediaFile throws here and ends
                        // in the catch with a null result.
                        if (destFile.exists())
                            destFile.delete();
                        boolean success = srcFile.renameTo(destFile);
                        if (success)
                            result = destFile.getAbsolutePath();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        return result;
    }

    /**
     * Resolves a video URI to a file path. A URI whose path is an existing file is returned as is;
     * otherwise the DATA column of the first row of a ContentResolver query is used. A null
     * cursor, an empty result or a missing column all throw and give null.
     */
    public static String getLocalVideoPath(Context context, Uri uri) {
        String result = null;
        if (uri == null)
            return result;
        if (MediaExtra.isLocalFile(uri))
            return uri.getPath();

        Cursor cursor = null;
        try {
            String[] filePathColumn = { MediaStore.Video.Media.DATA };

            cursor = context.getContentResolver().query(uri,
                    filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            result = cursor.getString(columnIndex);
            // The cursor is closed here on success; the finally block closes it only if it is
            // still open, which covers the exception path.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Treats the URI's path as a filesystem path and reports whether something exists there;
     * errors such as a null path give false. uri must be non-null, and both callers check this
     * first.
     */
    public static boolean isLocalFile(Uri uri) {
        Ln.d("fc_tmp", "MediaExtra.isLocalFile() - %s", uri.getPath());
        boolean result = false;
        try {
            File file = new File(uri.getPath());
            result = file.exists();
            Ln.d("fc_tmp", "MediaExtra.isLocalFile() - %b", result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Resolves an image URI to a local path as getLocalVideoPath does, with one extra case. Picasa
     * provider URIs are not read from the DATA column; instead the image content is streamed into
     * a new file and that file's path is returned.
     */
    public static String getLocalImagePath(Context context, Uri intentUri)
            throws FileNotFoundException {
        String result = null;
        if (intentUri == null)
            return result;
        if (MediaExtra.isLocalFile(intentUri))
            return intentUri.getPath();

        Cursor cursor = null;

        try {
            Uri selectedImage = intentUri;
            String[] filePathColumn = {
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME, };

            cursor = context.getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();
            // Non-Picasa URIs take the path straight from the DATA column of the first row.
            if (selectedImage.toString().contains(".provider/picasa/") == false) {
                int columnIndex = cursor
                        .getColumnIndex(MediaStore.MediaColumns.DATA);
                result = cursor.getString(columnIndex);
            } else {
                Ln.d("fc_tmp",
                        "RichMediaResultHandler.onActivityResult() - This seems to be a picasa image!");
                int index = cursor
                        .getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                // The copy is made only when the DISPLAY_NAME column exists; otherwise result
                // stays null. The file goes into the Image media folder under a random name with a
                // .jpg extension, whatever the source format.
                if (index != -1) {
                    InputStream input = context.getContentResolver()
                            .openInputStream(selectedImage);
                    result = MediaExtra.getMediaPath(DownloadType.Image, StringExtra.getRandom128() + ".jpg");

                    Ln.d("fc_tmp",
                            "RichMediaResultHandler.onActivityResult() - Streaming image to file: %s",
                            result);
                    StreamExtra.inputStreamToFile(input, result);
                    Ln.d("fc_tmp",
                            "RichMediaResultHandler.onActivityResult() - Streaming image... - done.");

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Encodes the location and address as a rich message and then extracts the location back from
     * it, so both createThumb overloads share one path into createLocationThumb.
     */
    public static Bitmap createThumb(Location location,
            Address address, int width, int height) {
        String key = RichMessagingManager.toRichMessage(location, address);
        return createLocationThumb(key, width, height);
    }

    public static Bitmap createThumb(SimplePlace place, int width,
            int height) {
        String key = RichMessagingManager.toRichMessage(place);

        return createLocationThumb(key, width, height);
    }

    /**
     * Parses a location out of a rich-message key and asks GooglePlaces for a map bitmap of the
     * given size. A key with no extractable location gives null without any request.
     */
    public static Bitmap createLocationThumb(String key, int width, int height) {
        StringLocation location = RichMessageExtra.extractLocation(key);
        Bitmap result = null;
        if (location == null)
            return result;
        Out<String> request = new Out<String>();
        result = GooglePlaces.getLocationBitmap(location, width, height,
                request);

        return result;
    }

    /**
     * Builds a preview for rich-message content. Images are scaled from the content path to the
     * given size, videos get a mini-kind frame thumbnail, and audio and vCard messages get fixed
     * app icons at their resource size. Other types, or any exception, give null.
     */
    public static Bitmap createThumb(Context context, String content,
            RichMessageType type, int widht, int height) {
        Bitmap result = null;
        try {
            switch (type) {
            case Image:
                result = BitmapExtra.createScaledBitmap2(content, widht, height);
                break;
            case UserImage:
                result = BitmapExtra.createScaledBitmap2(content, widht, height);
                break;
            case Video:
                result = __ThumbnailUtils.createVideoThumbnail(content,
                        MediaStore.Video.Thumbnails.MINI_KIND);
                break;
            case Audio:
                result = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.view_newmessage_icon_voicemail);
                break;
            case VCard:
                result = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.view_newmessage_icon_contact);
                break;
            default:
                break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
