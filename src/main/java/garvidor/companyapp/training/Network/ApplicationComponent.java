/*
 * Dagger component built from AppModule; inject_upload_question fills Act_UploadMessage's injected
 * fields from that module.
 */
package garvidor.companyapp.training.Network;

import javax.inject.Singleton;

import dagger.Component;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity.UploadMessage.Act_UploadMessage;

@Singleton
@Component(modules = AppModule.class)
public interface ApplicationComponent {
    void inject_upload_question(Act_UploadMessage act_uploadMessage);
}
