package garvidor.companyapp.training.Base_Partion.CourseNew.Activity;

import androidx.appcompat.app.AppCompatActivity;

/** Another screen of the app, outside this part: registered in the manifest so that it can be started. */
public class Act_Course_Single_New extends AppCompatActivity {
}
