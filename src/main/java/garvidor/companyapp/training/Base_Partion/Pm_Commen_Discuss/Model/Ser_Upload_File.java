package garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Model;

import garvidor.companyapp.training.BaseModel.Ser_Status_Change;

/** The server's answer to an upload: the stored file's uuid. */
public class Ser_Upload_File extends Ser_Status_Change {
    private String file_uuid;

    public String getFile_uuid() {
        return file_uuid;
    }
}
