package garvidor.companyapp.training.Srtuctures;

/** Told when the server answers 401 Unauthorized: the session is over. */
public interface UnauthorizedView {
    void SetLogOut();
}
