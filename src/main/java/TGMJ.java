import javax.microedition.midlet.MIDlet;

public class TGMJ
extends MIDlet {
    public final void pauseApp() {
        Screen.setState(2);
    }

    public final void destroyApp(boolean unconditional) {
        Screen.setState(0);
    }

    public TGMJ() {
        Screen.setMidlet(this);
    }

    public final void startApp() {
        // State 0 means not started or destroyed, so a resume from pause skips relaunching the
        // game.
        if (Screen.getState() == 0) {
            try {
                Screen.launch(new Game());
            }
            catch (Exception e) {}
        }
        Screen.setState(1);
    }
}
