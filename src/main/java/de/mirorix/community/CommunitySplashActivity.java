/*
 * Entry screen that offers to skip, register or log in, and finishes itself after each choice.
 * Skip opens MainActivity alone. Register and login start MainActivity and CommunityActivity
 * together, so the community screen is on top with the main screen beneath it. The chosen
 * LoginMode travels in the "FIRST_FRAGMENT" extra.
 */
package de.mirorix.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import de.mirorix.activities.MainActivity;
import de.mirorix.alpregio.Emsland.R;

public class CommunitySplashActivity extends AppCompatActivity implements View.OnClickListener
{
    private Button skipButton;
    private Button loginButton;
    private Button registerButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_community_splash);

        skipButton = (Button) findViewById(R.id.community_splash_btn_skip);
        skipButton.setOnClickListener(this);

        registerButton = (Button) findViewById(R.id.community_splash_btn_register);
        registerButton.setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.community_splash_btn_login);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Buttons are told apart by reference against the fields, so onCreate must assign those
        // fields before any click arrives.
        if (view == skipButton)
        {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        else if (view == registerButton)
        {
            Intent registerIntent = new Intent(this, CommunityActivity.class);
            registerIntent.putExtra("FIRST_FRAGMENT", LoginMode.REGISTER);

            // startActivities shows the last intent and puts MainActivity behind it, so going back
            // from CommunityActivity lands on MainActivity rather than this finished splash.
            startActivities(new Intent[]{new Intent(this, MainActivity.class), registerIntent});
            finish();
        }

        else if (view == loginButton)
        {
            Intent loginIntent = new Intent(this, CommunityActivity.class);
            loginIntent.putExtra("FIRST_FRAGMENT", LoginMode.LOGIN);

            startActivities(new Intent[]{new Intent(this, MainActivity.class), loginIntent});
            finish();
        }
    }
}
