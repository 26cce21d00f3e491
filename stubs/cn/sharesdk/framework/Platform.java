// Stand-in for ShareSDK's Platform: no platform client is installed, so sign-in and share answer onError.
package cn.sharesdk.framework;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Nothing is ever authorized, so the store holds no user. */
    public PlatformDb getDb() {
        return new PlatformDb();
    }

    public void authorize() {
        if (listener != null) {
            listener.onError(this, ACTION_AUTHORIZING, clientNotInstalled());
        }
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, clientNotInstalled());
        }
    }

    /** The error a platform answers with when its client is missing. */
    protected Throwable clientNotInstalled() {
        return new Exception(name + " client is not installed");
    }

    public static class ShareParams {

        private String title;
        private String text;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
