package garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Model;

import garvidor.companyapp.training.BaseModel.Ser_Status_Change;

/** The server's answer to a created message. */
public class Ser_Message_Store extends Ser_Status_Change {
}
