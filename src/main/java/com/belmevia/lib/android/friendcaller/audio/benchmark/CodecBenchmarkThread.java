/*
 * Runs a codec benchmark inside a LongBlockingTask that shows a wait message, then keeps only the
 * codecs the benchmark judges usable. The task body sleeps, calls getAllBenchmarks, logs the map
 * and passes it to safeResults. safeResults builds a comma-separated string of codec values in
 * __allCodecs order, stores it in GlobalPrefs and hands the same codecs to AndroidSipHandler. run
 * must be called first, because it sets the _context that the toast handler and the preference key
 * lookup use.
 */
package com.belmevia.lib.android.friendcaller.audio.benchmark;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidSipHandler;
import com.belmevia.lib.android.friendcaller.util.LOG;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class CodecBenchmarkThread 
{
	/**
	 * Fixed set and order of codecs checked; this order is the order of the stored string, and
	 * each entry must have a result or resultsToString throws.
	 */
	private static ArrayList<CodecType>  __allCodecs = new ArrayList<CodecType>();
	static {
		__allCodecs.add(CodecType.GSM610);
		__allCodecs.add(CodecType.ULaw);
		__allCodecs.add(CodecType.ALaw);
	}
	
	private IIntermediateBenchmarkResult _intermediateResult = 
		new IIntermediateBenchmarkResult() {

			@Override
			public void onResult(CodecType type, double val, boolean bUsable) {
				// Builds a toast text such as "<type> passed (<val>)", with val formatted for the
				// default locale, and posts it to _toasterHandler.
				Bundle b = new Bundle();
				StringBuilder sb = new StringBuilder();
				sb.append(type.toString())
				.append(" ")
				.append(bUsable ? "passed" : "failed")
				.append(" (")
				.append(DecimalFormat.getInstance().format(val))
				.append(")");				
				b.putString("message", sb.toString());
				Message m = new Message();
				m.setData(b);
				_toasterHandler.sendMessage(m);
			}
	};
	
	/**
	 * Created with the looper of the thread that builds this object, so the toasts are shown on
	 * that thread.
	 */
	private Handler _toasterHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			final String message = msg.getData().getString("message");
			Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
		}
	};
	
	private Context _context;
	/**
	 * Shared by the task body, which runs the benchmark, and by resultsToString, which checks each
	 * result with isUsable.
	 */
	CodecBenchmark _benchmark = new CodecBenchmark(50, 150, 0.23);
	
	public void run(Context context) {
		run(context, null);
	}
	/**
	 * onSuccess is set as the task's positive runnable; the one-argument overload passes null.
	 */
	public void run(Context context, final Runnable onSuccess) {
		_context = context;
		LongBlockingTask task = new LongBlockingTask(context, new RunnableWithResult(){

			@Override
			public boolean run() {
				// Waits 2 seconds before benchmarking; an interruption is only printed and the
				// benchmark still runs.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Map<CodecType, Double> results = _benchmark.getAllBenchmarks(null);
				LOG.d("tmp", "Codec benchmark results: \n" + results.toString());
				safeResults(results);
				return true;
			}
			
		}, null);
		
		task.setProgressMessage(_context.getResources().getString(R.string.CodecBenchmarkWaitMessage));
		
		task.setPositiveRunnable(onSuccess);
		task.run();			
	}
	
	private void safeResults(Map<CodecType, Double> results) {
		String value = resultsToString(results);
		// An empty string means no codec was usable; then nothing is written to the preferences,
		// but the SIP handler has already been given an empty array.
		if(StringExtra.isNullOrEmpty(value)) {
			assert(false);
		} else {
			GlobalPrefs.instance().putString(_context.getResources().getString(R.string.key_codecBenchmark), value);
		}
		
	}
	
	private String resultsToString(Map<CodecType, Double> results) {
		StringBuilder sb = new StringBuilder();
		ArrayList<CodecType> list = new ArrayList<CodecType>();
		for(CodecType curCodec : __allCodecs) {
			final Double curBenchmark = results.get(curCodec);
			// A codec missing from the results aborts with IllegalStateException before anything
			// is stored or sent to the SIP handler.
			if(curBenchmark == null) {
				throw new IllegalStateException();						
			}
			
			if(!_benchmark.isUsable(curBenchmark)) {continue;}
			
			list.add(curCodec);					
			sb.append(curCodec.value()).append(",");
		}
		
		// Drops the trailing comma, so two usable codecs give "a,b" rather than "a,b,".
		if(sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		
		updateCodecsInSipHandler(list.toArray(new CodecType[list.size()]));
		
		return sb.toString();
	}
	
	private void updateCodecsInSipHandler(final CodecType[] codecs) {
		AndroidSipHandler.setCodecs(codecs);
	}
}
