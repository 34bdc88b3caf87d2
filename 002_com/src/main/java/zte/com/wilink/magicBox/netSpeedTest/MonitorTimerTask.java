package zte.com.wilink.magicBox.netSpeedTest;

import java.util.TimerTask;

/**
 * Once a second: updates the session's speeds and progress, and ends the session when every
 * worker is done, one has stopped, or the time is up.
 */
class MonitorTimerTask extends TimerTask {
    private final DownloadMonitor monitor;

    MonitorTimerTask(DownloadMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        DownloadSession session = monitor.callback;
        monitor.tickCount++;
        session.updateSpeed();
        session.updatePeak();
        session.setAverageSpeed(monitor.elapsedSeconds);
        monitor.elapsedSeconds++;
        session.setIndex((int) (session.getDownloadedBytes() * 100 / session.getSize()));
        monitor.checkStatus();
        if (monitor.allDone || monitor.anyStopped) {
            session.setFinished(true);
            monitor.timer.cancel();
        }
    }
}
