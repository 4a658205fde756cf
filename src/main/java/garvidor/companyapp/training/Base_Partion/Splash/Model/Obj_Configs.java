package garvidor.companyapp.training.Base_Partion.Splash.Model;

/** One of the server's settings, as Gson reads it: its type and whether it is on. */
public class Obj_Configs {
    private int type;
    private int status;

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
