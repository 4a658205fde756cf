package garvidor.companyapp.training.Network;

/** The type of Global's network component field; the app's injection goes through ApplicationComponent. */
public interface NetComponent {
}
