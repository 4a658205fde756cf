package garvidor.companyapp.training.Base_Partion.Training.Activity.Train_Single_Percent;

import androidx.appcompat.app.AppCompatActivity;

/** Another screen of the app, outside this part: registered in the manifest so that it can be started. */
public class Act_Training_Single_Percent extends AppCompatActivity {
}
