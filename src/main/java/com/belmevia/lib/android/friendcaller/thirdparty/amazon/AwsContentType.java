/*
 * Lists the MIME types the uploader recognises, each with the file extension used when naming
 * uploaded objects, and looks one up from a MIME string.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.amazon;

public enum AwsContentType {
	None(null, null), Png("image/png", "png"), Jpg("image/jpeg", "jpg"), Mp4Viedo("video/mp4", "mp4"), Three_GP(
			"video/3gp", "3gp"), Three_GPP("video/3gpp", "3gp"), Wav("audio/wav",
			"wav"), Amr("audio/amr", "amr"), Aiff("audio/aiff", "aiff"), Mp4Audio(
			"audio/mp4", "mp4"), Vcard("text/x-vcard", "vcf");

	AwsContentType(String mime, String extension) {
		this(mime, extension, null);
	}

	AwsContentType(String mime, String extension, AwsBucket bucket) {
		_mime = mime;
		_extension = extension;
		_bucket = bucket;
	}

	/**
	 * The first constant with an equal MIME wins, so "video/3gpp" maps to Three_GPP. A null or
	 * unlisted MIME gives None, and "video/mp4" in the Audio bucket gives Mp4Audio.
	 */
	public static AwsContentType create(String mime, AwsBucket bucket) {
		AwsContentType ret;
		if (mime == null) {
			ret = None;
		} else {
			ret = None;
			for (AwsContentType cur : values()) {
				if (mime.equals(cur._mime)) {
					ret = cur;
					if (ret == AwsContentType.Mp4Viedo
							&& bucket == AwsBucket.Audio)
						ret = AwsContentType.Mp4Audio;
					break;
				}

			}

		}
		return ret;
	}

	private String _mime;
	private String _extension;
	@SuppressWarnings("unused")
	private AwsBucket _bucket;

	public String getExtension() {
		return _extension;
	}

	public String getMimeType() {
		return _mime;
	}
}
