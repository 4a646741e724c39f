/*
 * Runs the platform speech recognizer in a loop and reports which of the given keywords was heard.
 * startListening sets the listening flag and schedules a pass through repeatListening, which waits
 * mTimeOut ms, optionally mutes the music stream, and starts the recognizer. onEndOfSpeech, and
 * the speech-timeout and busy errors, schedule the next pass, so recognition keeps cycling until
 * stopListening clears the flag and cancels the pending timer. Each result list is matched against
 * the keywords by handleResult, and the callback gets either the keyword or ERROR_NO_MATCH.
 */
package de.tormetra.tafdroid.speech;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;

public class TAFSpeechRecognizer {

	public static final String LOG_TAG = "TAF SPEECH";
	/**
	 * These codes reach RecognizerCallback.onError through the same method as the SpeechRecognizer
	 * error codes forwarded from onError.
	 */
	public static int ERROR_TO_LOW_API = 11;
	public static int ERROR_NO_MATCH = 12;
	
	private SpeechRecognizer mSpeechRecognizer;	
	private Intent mRecognitionIntent;
	private Context mContext;
	private ArrayList<String> mKeywords;
	private RecognizerCallback mListener;

	private final int DEFAULT_RECOGNITION_TIMEOUT = 500;
	/**
	 * Delay in ms before each recognizer restart; it is used as both the total and the tick
	 * interval of the CountDownTimer.
	 */
	private int mTimeOut = DEFAULT_RECOGNITION_TIMEOUT;
	
	private boolean muteRecognitionBeep = true;
	private AudioManager mAudioManager;
	/**
	 * Music volume saved in repeatListening before muting and written back in onReadyForSpeech.
	 */
	private int mStreamVolume = 0;
	private boolean isListening = false;
	private boolean apiHigherJellyBeanMR1 = true;
	private CountDownTimer mRestartTimer;
	/**
	 * Set once the volume has been saved, so a second mute before onReadyForSpeech does not
	 * overwrite the saved value with 0.
	 */
	private boolean mMuted = false;
	
	public TAFSpeechRecognizer(Context context, RecognizerCallback listener, ArrayList<String> keywords){
		
		mContext = context;
		mListener = listener;
		mKeywords = keywords;
		
		// With a null listener the setup still runs, because the else branch calls onError on
		// mListener.
		if(Build.VERSION.SDK_INT >= 17 || mListener == null){

			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);	
			
			mRecognitionIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);   
			mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
	
			mSpeechRecognizer.setRecognitionListener(new RecognitionListener() {
	
				//interface api
				@Override
				public void onRmsChanged(float rmsdB) {
				}
	
				@Override
				public void onResults(Bundle results) {

					ArrayList<String> mResults = results.getStringArrayList(RecognizerIntent.EXTRA_RESULTS);

					String result = handleResult(mKeywords, mResults);
					
					// The results are logged after matching, so the log shows every candidate, not
					// just the matched one.
					for(int i=0; mResults != null && i<mResults.size(); i++){
						Log.i(LOG_TAG, "result: " +  mResults.get(i));
					}
					if(mListener != null) {
						if(result != null){
							mListener.onResult(result);
						}else{
							mListener.onError(ERROR_NO_MATCH);
						}
					}
				}
				
				@Override
				public void onReadyForSpeech(Bundle params) {

					if(muteRecognitionBeep){
						// Puts back the volume saved before the music stream was muted for the
						// restart.
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamVolume, 0);
						mMuted = false;
					}
				}
	
				@Override
				public void onPartialResults(Bundle partialResults) {
				}
	
				@Override
				public void onEvent(int eventType, Bundle params) {
				}
	
				@Override
				public void onError(int error) {
					
					// Only these two errors trigger a restart; every error, including these, is
					// still forwarded to the listener below.
					switch(error){

					//retry listening in case of error
					
					case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
						repeatListening();
						break;				
					case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
						repeatListening();
					}

					//forward error to listener
					if(mListener != null) {
						mListener.onError(error);
					}
				}
							   
	
				@Override
				public void onEndOfSpeech() {

					// Schedules the next pass; onResults does not restart, so the loop depends on
					// this call.
					repeatListening();
				}
	
				@Override
				public void onBufferReceived(byte[] buffer) {				
				}
	
				@Override
				public void onBeginningOfSpeech() {
				}
			});
			
		}else{	
			// not supported
			
			apiHigherJellyBeanMR1 = false;
			mListener.onError(ERROR_TO_LOW_API);
		}	
	}
	
	
	public void setListener(RecognizerCallback listener){
		mListener = listener;
	}
	
	public void setRecognitionTimeout(int timeout){
		mTimeOut = timeout;
	}
	
	public void startListening(){	
		
		// The flag stops a second call from starting a parallel loop; on an unsupported API the
		// call only reports ERROR_TO_LOW_API.
		if(isListening == false && apiHigherJellyBeanMR1 == true){
			isListening = true;
			repeatListening();
		}else if(apiHigherJellyBeanMR1 == false && mListener != null){
			mListener.onError(ERROR_TO_LOW_API);
		}
	}
	
	//enable recognition beep
	public void enableRecognitionBeep(){		
		muteRecognitionBeep  = false;
	}
	
	//disable recognition beep (default)
	public void disableRecognitionBeep(){		
		muteRecognitionBeep  = true;
	}
	
	public void stopListening(){
		
		//clear listening flag
		if(mSpeechRecognizer != null){
			mSpeechRecognizer.stopListening();
		}
		if(mRestartTimer != null){
			mRestartTimer.cancel();
		}
		// Clearing the flag makes any later repeatListening call, such as one from onEndOfSpeech,
		// a no-op.
		isListening = false;
	}
	
	private void repeatListening(){
		
		Log.i(LOG_TAG, "isListening: " + String.valueOf(isListening));
				
		// Only one timer reference is kept, and stopListening cancels only that timer.
		if(isListening == true){
		
			//repeat recognition after a short period of time
			CountDownTimer start = new CountDownTimer(mTimeOut, mTimeOut){
				
				@Override
				public void onTick(long millisUntilFinished) {
				}
	
				@Override
				public void onFinish() {
					
					//mute beep sound every time the recognizer starts
					if(muteRecognitionBeep){
						// Saves the current music volume before the first mute, so onReadyForSpeech
						// can restore it.
						if(!mMuted){
							mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							mMuted = true;
						}
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					}
					
					//restart recognizer
					mSpeechRecognizer.startListening(mRecognitionIntent);
				}
				
			};
			mRestartTimer = start;
			start.start();
		}
	}
	
	
	/**
	 * Checks the results in order against every keyword, ignoring case, and returns the keyword as
	 * written in the list. For example, results ["go left", "Stop"] with keywords ["STOP"] return
	 * "STOP". A null or empty list returns null.
	 */
	private String handleResult(ArrayList<String>listOfKeywords, ArrayList<String> results){
		
		String keyword = null;
		
		if(results != null && results.size()!=0){
			if(listOfKeywords != null && listOfKeywords.size()!=0){
				
				outer:
				for(String result:results){			
					for(String key:listOfKeywords){	
	
						if(key.equalsIgnoreCase(result)){
							keyword = key;
							break outer;
						}
					}
				}
			}
		}
		return keyword;
	}
	
	
	public interface RecognizerCallback {
        public void onError(int errno);
        public void onResult(String result);
    }
}
