package com.belmevia.stub.outside;

import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;
import com.belmevia.stub.server.BackendServer;

/**
 * Registers the outside services' stand-ins (the offer networks, Google Places and S3 with the app's
 * buckets) with the backend stand-in's HTTP side, which routes the app's requests to them by host.
 */
public final class OutsideServices {

	public static void register() {
		BackendServer.registerHost(AarkiHandler.HOST, new AarkiHandler());
		BackendServer.registerHost(MdotmHandler.HOST, new MdotmHandler());
		BackendServer.registerHost(RadiumOneHandler.HOST, new RadiumOneHandler());
		BackendServer.registerHost(SponsorPayHandler.HOST, new SponsorPayHandler());
		BackendServer.registerHost(SupersonicHandler.HOST, new SupersonicHandler());
		BackendServer.registerHost(TrialpayHandler.HOST, new TrialpayHandler());
		BackendServer.registerHost(PlacesHandler.HOST, new PlacesHandler());
		S3Handler s3 = new S3Handler();
		BackendServer.registerHost(S3Handler.HOST, s3);
		for (AwsBucket bucket : AwsBucket.values())
			BackendServer.registerHost(bucket.getBucketName() + "." + S3Handler.HOST, s3);
	}
}
