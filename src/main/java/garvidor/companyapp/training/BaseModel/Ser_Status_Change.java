package garvidor.companyapp.training.BaseModel;

/** The server's answer to a change of state, such as logout. */
public class Ser_Status_Change {
    private boolean status;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
