/*
 * One row of the watch history: which file, which user, the time value and file type, and the
 * start and end dates, all kept as strings. DbAdapter.INSERT_ViewFile copies each getter into the
 * tbl_view_file column of the same name.
 */
package garvidor.companyapp.training.Base_Partion.Training.Model;

/** A watched file: who watched it, how far, and when. */
public class Obj_ViewFile {
    private String id_file;
    private String id_user;
    /**
     * Stored as given; neither this class nor the table's TEXT column imposes a format.
     */
    private String time;
    private String type_file;
    private String start_date;
    private String end_date;

    public String getId_file() {
        return id_file;
    }

    public void setId_file(String id_file) {
        this.id_file = id_file;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType_file() {
        return type_file;
    }

    public void setType_file(String type_file) {
        this.type_file = type_file;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }
}
