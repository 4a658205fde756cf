/*
 * Callbacks UploadMessagePresenter makes on the message screen, in three groups: message, upload
 * and logout. Each group has a wait pair, a success, a server failure carrying the parsed reply
 * and a failure carrying an error text.
 */
package garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity.UploadMessage;

import garvidor.companyapp.training.BaseModel.Ser_Status_Change;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Model.Ser_Message_Store;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Model.Ser_Upload_File;

/** What UploadMessagePresenter reports to the message screen. */
public interface UploadMessageView {
    void Create_Message(Ser_Message_Store ser_message_store);

    void showWait();

    void removeWait();

    void onFailure(String appErrorMessage);

    /**
     * Gets the reply with status false, or null when the server sent no parsable body.
     */
    void onServerFailure(Ser_Message_Store ser_message_store);

    void Upload_Message(Ser_Upload_File ser_upload_file);

    void onFailure_upload(String appErrorMessage);

    void onServerFailure_upload(Ser_Upload_File ser_upload_file);

    void showWait_upload();

    void removeWait_upload();

    /**
     * Called again and again during an upload with values from 0 to 100, on the main thread.
     */
    void showWait_percent(int percent);

    void onFinish();

    void Responce_logout(Ser_Status_Change ser_status_change);

    void onFailure_logout(String appErrorMessage);

    void onServerFailure_logout(Ser_Status_Change ser_status_change);

    void showWait_logout();

    void removeWait_logout();
}
