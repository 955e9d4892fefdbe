// Stand-in for Fabric Loader's Mixin host service: enough of a service that MixinBootstrap.init()
// and MixinEnvironment's audit run. It serves no class bytes and weaves nothing.
package net.fabricmc.loader.impl.launch;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public class StandInMixinService extends MixinServiceAbstract {
    private final IContainerHandle container = new ContainerHandleVirtual(getName());

    @Override public String getName() { return "TallaDex stand-in"; }
    @Override public boolean isValid() { return true; }
    /**
     * These four providers and the audit trail are null here, unlike Fabric Loader's own Mixin
     * service, which supplies working providers itself.
     */
    @Override public IClassProvider getClassProvider() { return null; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return null; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return container; }

    @Override
    public InputStream getResourceAsStream(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }
}
