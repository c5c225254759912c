package msdk;

import app.callback.SdkCore;

public final class MsdkConfig extends HostConfig {
    public MsdkConfig() {
        // The override host is passed as a method reference rather than read once at construction.
        super("test.api-host.example", "dev.api-host.example", new DomainHost("api-host.example", "api-mirror.example", false), MsdkConfig::emptyString);
    }

    private static final String emptyString() {
        return SdkCore.getConfigs().getPrimaryHost();
    }
}
