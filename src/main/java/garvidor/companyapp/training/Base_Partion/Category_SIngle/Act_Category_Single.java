package garvidor.companyapp.training.Base_Partion.Category_SIngle;

import androidx.appcompat.app.AppCompatActivity;

/** Another screen of the app, outside this part: registered in the manifest so that it can be started. */
public class Act_Category_Single extends AppCompatActivity {
}
