package garvidor.companyapp.training.Base_Partion.Fav_File.Dialog;

import androidx.appcompat.app.AppCompatActivity;

/** Another screen of the app, outside this part: registered in the manifest so that it can be started. */
public class Dialog_FavFile extends AppCompatActivity {
}
