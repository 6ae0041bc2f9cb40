package com.belmevia.lib.android.friendcaller.thirdparty.amazon;

import android.net.Uri;

import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.belmevia.lib.android.friendcaller.util.extra.FileExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

public class AwsHandler {
	public static AwsHandler instance() {
		return __instance;
	}

	private AwsHandler() {
	}

	public AmazonS3Client getS3client() {
		return _s3client;
	}

	public AWSSessionCredentials getCredentials() {
		return _credentials;
	}

	/**
	 * Builds a new client only when the credentials differ from the stored ones, so repeated calls
	 * with the same values keep the existing client.
	 */
	public void initS3client(AWSSessionCredentials credentials) {
		if (!AwsExtra.areCredentialsEqual(credentials, this._credentials)) {
			_s3client = new AmazonS3Client(credentials);
			_credentials = credentials;
		}
	}

	public PutObjectRequest createPutRequest(String path, AwsBucket bucket,
			boolean isThumb, String predefinedKey, Out<String> keyUrl) {
		PutObjectRequest putRq = null;
		if (!StringExtra.isNullOrEmpty(path) && bucket != null) {
			File f = new File(path);
			if (!f.exists()) {
				Ln.e("fc_error",
						"* * * Error - AwsHandler.submitFile() - file not found: %s",
						path);
			} else {
				Out<String> key = new Out<String>();
				String fullKey = createKey(path, bucket, predefinedKey, key,
						isThumb);
				Out.set(keyUrl, fullKey);
				putRq = new PutObjectRequest(bucket.getBucketName(), key.value,
						f);
			}
		}
		return putRq;
	}

	/**
	 * Uploads in a blocking call and returns the key URL to keep for a later download, or null if
	 * no request could be built.
	 */
	public String submitFile(String path, AwsBucket bucket, boolean isThumb,
			ProgressListener listener) {
		Out<String> keyUrl = new Out<String>();
		PutObjectRequest putRq = createPutRequest(path, bucket, isThumb, null,
				keyUrl);
		if (putRq == null) {
			return null;
		}

		if (listener != null) {
			putRq.setProgressListener(listener);
		}
		Ln.d("fc_tmp",
				"AwsHandler.subimtFile() - PutObjectRequest: bucket: %s, key: %s, file: %s",
				bucket.getBucketName(), putRq.getKey(), path);
		_s3client.putObject(putRq);
		Ln.d("fc_tmp", "AwsHandler.subimtFile() - done.");
		return keyUrl.value;
	}

	/**
	 * A key URL that failed before returns null at once. A new failure is added to the cache and
	 * rethrown, while an unparsable URL returns null without being cached. An unknown scheme falls
	 * back to the Image bucket.
	 */
	public S3Object getS3Object(String keyUrl) throws Throwable {
		S3Object ret = null;

		if (keyUrl != null) {
			if (AwsErrorCache.instance().contains(keyUrl)) {
				Ln.d("fc_tmp",
						"AwsHandler.getS3Object() - already cached an error for the key '%s' -> return null",
						keyUrl);
			} else {
				try {
					String bucketKey;
					String key;
					try {
						Uri uri = Uri.parse(keyUrl);
						bucketKey = uri.getScheme();
						key = uri.getHost();
					} catch (Exception e) {
						e.printStackTrace();
						return ret;
					}

					AwsBucket bucket = AwsBucket.create(bucketKey);
					Ln.d("fc_tmp", "AwsHandler.getS3Object() - %s / %s",
							bucket.getBucketName(), key);
					GetObjectRequest getObjReq = new GetObjectRequest(
							bucket.getBucketName(), key);
					ret = _s3client.getObject(getObjReq);

				} catch (Throwable t) {
					AwsErrorCache.instance().add(keyUrl);
					throw t;
				}
			}
		}
		return ret;
	}

	public static String createKey(String path, AwsBucket bucket,
			String predefinedKey, Out<String> keyPart, boolean isThumb) {
		String mimeString = StringExtra.toNiceString(FileExtra.getMimeType(path));
		AwsContentType contentType = AwsContentType.create(mimeString, bucket);
		
		Ln.d("fc_tmp", "AwsHandler.createKey() - contentType: %s", contentType);
		String typeString = bucket.getBucketType() + "://";
		String name = predefinedKey != null ? predefinedKey : UUID
				.randomUUID().toString().replace("-", "");
		if(!StringExtra.isNullOrEmpty(bucket.getFilePrefix()) && StringExtra.isNullOrEmpty(predefinedKey)) {
			name = bucket.getFilePrefix() + StringExtra.getRandom128();
			
		}

		if (isThumb) {
			name = "thumb-" + name;
		}

		String extension = StringExtra.toNiceString(contentType.getExtension());
		if (predefinedKey == null && !name.endsWith(extension)) {
			name = name + "." + extension;
		}

		if (keyPart != null) {
			keyPart.value = name;
		}

		StringBuilder sb = new StringBuilder(typeString.length() + name.length());
		sb.append(typeString).append(name);
		return sb.toString();

	}

	/**
	 * Signs a link valid for seven days (604,800,000 ms). It then joins the fixed host, the bucket
	 * name and the signed URL's path and query.
	 */
	public String generateUrl(String bucket, String file) {
		String ret;
		Date expiration = new Date(System.currentTimeMillis()
				+ (1000 * 60 * 60 * 24 * 7));
		URL preSignedUrl = _s3client.generatePresignedUrl(bucket, file,
				expiration);
		if (preSignedUrl == null) {
			ret = null;
		} else {
			String urlfile = preSignedUrl.getFile();

			ret = "https://s3.amazonaws.com/" + bucket + urlfile;
		}
		return ret;
	}

	private static AwsHandler __instance = new AwsHandler();
	private AmazonS3Client _s3client;
	private AWSSessionCredentials _credentials;
}
