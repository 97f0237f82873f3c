/*
 * Maps MIDlet lifecycle calls to BaseScreen states 0, 1 and 2. The first screen is created only
 * while the state is 0, so resuming after a pause keeps the current screen.
 */
import javax.microedition.midlet.MIDlet;

public class TGMJ
extends MIDlet {
    public final void pauseApp() {
        BaseScreen.setState(2);
    }

    public final void destroyApp(boolean unconditional) {
        BaseScreen.setState(0);
    }

    public TGMJ() {
        BaseScreen.initialize(this);
    }

    public final void startApp() {
        if (BaseScreen.getState() == 0) {
            try {
                BaseScreen.showScreen(new GameRes());
            }
            catch (Exception e) {}
        }
        BaseScreen.setState(1);
    }
}
