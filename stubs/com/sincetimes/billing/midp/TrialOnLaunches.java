// Stand-in for the Sincetimes billing SDK, which can't be had here.
// It always answers unpaid: checkOnLaunchesBilling returns false, so startApp ends the MIDlet.
package com.sincetimes.billing.midp;

import javax.microedition.midlet.MIDlet;

public class TrialOnLaunches {
    public static boolean checkOnLaunchesBilling(MIDlet midlet) {
        return false;
    }
}
