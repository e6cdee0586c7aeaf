/*
 * Mutable audio settings. Echo cancellation and audio input start enabled, output volume at 0.5,
 * input volume at 1.0, and server loopback off. The two volumes are public fields with getters
 * only, so changing them means assigning the fields directly.
 */
package live.hearo.Model;

public class Settings {
    public boolean enableEchoCancellation = true;
    public boolean enableAudioInput = true;
    public float outputVolume = 0.5f;
    public float inputVolume = 1.0f;
    private boolean serverLoopBack;

    public boolean isEnableEchoCancellation() {
        return enableEchoCancellation;
    }

    public boolean isEnableAudioInput() {
        return enableAudioInput;
    }

    public void setEnableEchoCancellation(boolean enableEchoCancellation) {
        this.enableEchoCancellation = enableEchoCancellation;
    }

    public void setEnableEnableAudioInput(boolean enableAudioInput) {
        this.enableAudioInput = enableAudioInput;
    }

    public float getInputVolume() {
        return inputVolume;
    }

    public float getOutputVolume() {
        return outputVolume;
    }

    public boolean isServerLoopBack() { return serverLoopBack; }

    public void setServerLoopBack(boolean aIsServerLoopback) { serverLoopBack = aIsServerLoopback; }
}
