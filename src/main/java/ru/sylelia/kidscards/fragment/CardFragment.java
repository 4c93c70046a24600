/*
 * Shows one card: a title styled from preferences and an animated card view. The card's name sound
 * is played from app assets. onResume builds a fresh MediaPlayer from an asset descriptor and
 * prepares it asynchronously. Playback then starts when preparation ends while the fragment is
 * flagged visible, when the fragment becomes visible to the user, or when the title is tapped.
 * onPause releases the player. When the name sound finishes, voiced cards can go on to play their
 * voice animation.
 */
package ru.sylelia.kidscards.fragment;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;

import ru.sylelia.kidscards.DomanCardsApplication;
import ru.sylelia.kidscards.R;
import ru.sylelia.kidscards.core.Preferences;
import ru.sylelia.kidscards.data.Card;
import ru.sylelia.kidscards.view.CardAnimateView;

public class CardFragment extends Fragment implements View.OnClickListener,
        MediaPlayer.OnPreparedListener {

    private static final String TAG = "CardFragment";

    private TextView title;

    private CardAnimateView cardAnimateView;

    private Card card;

    /**
     * Read once in onPrepared to decide whether the name sound starts by itself. Set through
     * setVisibleFrag and reset to false by onResume unless isFist is true.
     */
    private boolean isVisibleFrag = false;

	private boolean soundNamePlay = false; // name play or not now

    /**
     * onResume releases and replaces this instance. It lets setUserVisibleHint and onClick reach a
     * player before the first resume, where start() throws IllegalStateException and those methods
     * catch it.
     */
    private MediaPlayer player = new MediaPlayer();
	
	/**
	 * When true, onResume keeps isVisibleFrag as set, so the first card shown can play as soon as
	 * it is prepared.
	 */
	private boolean isFist = false;

    public void setFist(boolean Fist) {
        this.isFist = Fist;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.card, null);

		title = view.findViewById(R.id.title);

        cardAnimateView = view.findViewById(R.id.card);


        title.setTextSize(cardTitleFontSize());


		// passed arguments from array data.card
		Bundle arguments = getArguments();

		// The card must be passed as the Parcelable argument "name". Without it, the next line
		// throws NullPointerException.
		card = arguments.getParcelable("name");
        cardAnimateView.setCard(card);

        // Labeled cards carry their own text, so the separate title is hidden.
        if(card.labeled){
            title.setVisibility(View.GONE);
        }

    	return view;
	}

    /**
     * The font size preference is stored as a string. A non-numeric value makes parseInt throw
     * NumberFormatException. "1", "2" and "3" pick normal, large and extra-large sizes, and any
     * other number falls back to normal.
     */
    private int cardTitleFontSize() {
        int font = Integer.parseInt(Preferences.getFontSize());

        Log.d(TAG, "font card title size " + font);

        switch (font) {
            case 1:
                return getActivity().getResources().getInteger(R.integer.CardTitleInt);
            case 2:
                return getActivity().getResources().getInteger(R.integer.CardTitleLargeInt);
            case 3:
                return getActivity().getResources().getInteger(R.integer.CardTitleExtraLargeInt);
            default:
                return getActivity().getResources().getInteger(R.integer.CardTitleInt);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title text comes from the "cards" strings, keyed by card.key, and is upper-cased.
        // Hyphens in it mark syllable breaks.
        String cardTitle =  Preferences.getString("cards", card.key).toUpperCase();
		//remove - markers if marker SplitSyllables == false
        if(Preferences.getSettingsSplitSyllables() == false){
            cardTitle = cardTitle.replace("-","");
        }

        if(Preferences.getSettingsHighlightVowels()) {

            title.setTextColor(getResources().getColor(R.color.TextWithVowelsColor));

            // Masking drops the alpha byte so the colour fits a six-digit HTML colour. For
            // example, 0xFF112233 becomes 0x112233 and is formatted as "#112233". %06X keeps
            // leading zeros, so 0xFF0000FF becomes "#0000FF".
            int cardVowelsColor = getResources().getColor(R.color.TitleVowels) & 0xFFFFFF;
            String cardVowelsColorString = String.format("#%06X", cardVowelsColor);
            // Each character listed in the vowel resource is wrapped in a font tag, and
            // Html.fromHtml renders those tags. The match is case-sensitive and runs after
            // toUpperCase, so only upper-case forms in the resource can match. The resource is
            // placed inside a regex character class, so its characters are read as regex syntax.
            cardTitle = cardTitle.replaceAll("([" + getResources().getString(R.string.vowel) + "])", "<font color='"
                    + cardVowelsColorString + "'>$1</font>");

        }

        title.setText(Html.fromHtml(cardTitle));

        title.setOnClickListener(this);
    }

    /**
     * Returns <external storage>/Android/obb/<package>/main.<version>.<package>.obb only when the
     * folder exists, the version is positive and that path is a regular file. Otherwise it returns
     * "". For example, version 3 gives "main.3.<package>.obb".
     */
    static String getZipExpansionMainFile(Context caller, int mainVersion) {
        String ObbMainFileName = "";
        final String TAG1 = "cardFr";
        String packageName = caller.getPackageName();
        File root = Environment.getExternalStorageDirectory();
        File obbFile = new File(root.toString() + "/Android/obb/" + packageName);

        // check that obbFile exists
        if (obbFile.exists()) {
            if (mainVersion > 0) {
                String obbFileName = obbFile + File.separator + "main." + mainVersion
                        + "." + packageName + ".obb";
                Log.i(TAG, "src = " + obbFileName + "version = " + mainVersion);
                File mainFile = new File(obbFileName);

                if (mainFile.isFile()) {
                    ObbMainFileName = obbFileName;
                }
            }
        }
        Log.i(TAG1, "1" + ObbMainFileName);
        return ObbMainFileName;

    }

    /**
     * On IOException this logs, shows a toast and returns null. The callers in onResume then
     * dereference it, and the NullPointerException that results is caught there.
     */
    public AssetFileDescriptor returnSoundFiles(String path) {
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = getActivity().getAssets().openFd(path);
        } catch (IOException e) {
            Log.e(TAG, " path = " + path + " " + e.toString(), e);
            DomanCardsApplication.showSingleToast(getString(R.string.need_expension_file));
        }
        return fileDescriptor;

    }

	@Override
	public void onResume() {
		super.onResume();
        // Name sounds live under sound_path. Cards with translate set to false use the separate
        // sound_path_ru folder instead. The file is <folder>/<key>.aac.
        String courseSubFolder = getResources().getString(R.string.sound_path);

        //Sound for russion db
        if(card.translate == false) {
            courseSubFolder = getResources().getString(R.string.sound_path_ru);
        }

        String soundNamePath = (courseSubFolder + "/" + card.key + ".aac");


		if(isFist == false) {
			isVisibleFrag = false;
		}

		try {
            AssetFileDescriptor soundNameFD = returnSoundFiles(soundNamePath);
            // A released MediaPlayer cannot be used again, and onPause has already released the
            // last one. So the old instance is released and a new one is built on every resume.
            player.release();
            player = new MediaPlayer();

                player.setDataSource(soundNameFD.getFileDescriptor(), soundNameFD.getStartOffset(),
                        soundNameFD.getLength());
            // The player keeps its own copy of the descriptor.
            soundNameFD.close();

            // prepareAsync returns at once, and onPrepared is called later if the prepared
            // listener set at the end of this method is in place.
            player.prepareAsync();

			String sound;
            // Voiced cards drive the animation from voices/<key>.aac. Other cards reuse the name
            // sound.
            if (card.voiced) {
                sound = "voices/" + card.key + ".aac";
            } else {
                sound = soundNamePath;
            }
			//Get sounds for animation
			AssetFileDescriptor voiceFD = returnSoundFiles(sound);


			cardAnimateView.setVoice(voiceFD);
			voiceFD.close();


            // When the name sound ends, the view is told that nothing is playing. If auto-voice is
            // on and the card is voiced, the voice animation starts.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.i(TAG, "onCompletion: player finish");
                    soundNamePlay = false;
                    cardAnimateView.setSoundPlay(soundNamePlay);

                    if (Preferences.getAutoVoice() && card.voiced) {
                        cardAnimateView.startVoiceSound();
                    }

                }
            });

		} catch (IOException e) {
			e.printStackTrace();
        } catch (NullPointerException e){
            Log.e(TAG, "onResume: null pointer file sounds", e);
        }

        //play sound when prepared unless the user reads by himself
        if(player != null && !Preferences.getSettingsReadYourself()) {
            player.setOnPreparedListener(this);
        }

	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // card is null until onCreateView has run, so this skips calls that arrive before the view
        // exists. start() throws IllegalStateException if the player is not prepared yet, and that
        // is only logged.
        if (isVisibleToUser && card != null && !Preferences.getSettingsReadYourself()) {
            try {
                player.start();
            } catch (IllegalStateException i) {
                Log.i(TAG, i.toString(), i);
            }

        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
	public void onClick(View view) {
		Log.i(TAG, "onClick: " + card.key);
		try {
			// On a prepared or completed player this plays the name from the start. A player that
			// is not ready throws IllegalStateException, which is caught.
			player.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception o) {
            o.printStackTrace();
        }

	}

    /**
     * Stops the view's voice sound and then the name sound. Nothing happens before the view has
     * been created.
     */
    public void stopAnimatedSound(boolean stopAnimatorPlayer) {
        try{
		if(cardAnimateView != null) {
            cardAnimateView.stopVoiceSound();
            stopSound();

		}
        } catch (NullPointerException e){
            e.printStackTrace();
        } catch (Exception eOth){
            eOth.printStackTrace();
        }
	}

    /**
     * pause followed by seekTo(0) rewinds the sound, so the next start() plays the name from its
     * beginning. isPlaying on a released player throws IllegalStateException, which is logged.
     */
    public void stopSound() {
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
                player.seekTo(0);
            }
        } catch (IllegalStateException e) {
            Log.i(TAG, "error stop sound " + e.toString() + "name " + title.getText(), e );
        }
	}

	@Override
    public void onPause() {
		super.onPause();

        // After this release, only the next onResume makes the player usable again.
        if (player != null){
            player.release();
        }
	}

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Starts on its own only when the fragment was flagged visible. Otherwise playback waits
        // for setUserVisibleHint or a tap.
        if(isVisibleFrag) {
            player.start();
        }

        // Clearing the listener makes this a one-shot start for each prepared player.
        player.setOnPreparedListener(null);
    }

    public void setVisibleFrag(boolean visibleFrag) {
        this.isVisibleFrag = visibleFrag;
    }
}
