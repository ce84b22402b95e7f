/*
 * Plays one stream from MediaManager's url in a MediaPlayer owned by this activity, with a title
 * and a single play or pause button built in code. Preparation is asynchronous and playback starts
 * on its own in onPrepared, which is why the button first reads pause. The player lives exactly as
 * long as the activity and is released in onDestroy.
 */
package com.wellaren.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.korastar.myapp.android.R;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.core.MediaManager;

/** Plays the audio that mediaManager holds, shows its title, and pauses and resumes it. */
public class MediaPlayerActivity extends AppCompatActivity {
    private final MediaPlayer player = new MediaPlayer();
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaManager media = ((ApplicationContext) getApplicationContext()).mediaManager;
        TextView title = new TextView(this);
        title.setText(media.title);
        button = new Button(this);
        button.setText(R.string.pause);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's label always names the action the next click will take.
                if (player.isPlaying()) {
                    player.pause();
                    button.setText(R.string.play);
                } else {
                    player.start();
                    button.setText(R.string.pause);
                }
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(button);
        setContentView(layout);
        try {
            player.setDataSource(media.url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer preparedPlayer) {
                    preparedPlayer.start();
                }
            });
            player.prepareAsync();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy to free the player's resources; it must not be used
        // after this.
        player.release();
        super.onDestroy();
    }
}
