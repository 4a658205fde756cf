package garvidor.companyapp.training.Base_Partion.Splash;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import garvidor.companyapp.training.Base_Partion.Splash.Model.Obj_Configs;

/** The app's start screen, outside this part: it fills CONFIGS with the server's settings. */
public class Splash extends AppCompatActivity {
    public static List<Obj_Configs> CONFIGS;
}
