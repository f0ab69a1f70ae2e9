// Stand-in for Fabric Loader's Mixin service. The game's classes load through its class loader, which
// passes each one through the Mixin transformer.
package net.fabricmc.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;

public class MixinServiceStandIn extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService
{
    private static final ClassLoader PARENT = MixinServiceStandIn.class.getClassLoader();
    /** The JDK, Mixin, ASM, gson and this stand-in load parent-first; all else passes the transformer. */
    private static final Pattern PARENT_FIRST =
            Pattern.compile("(java|javax|jdk|sun|com\\.sun|org\\.spongepowered|org\\.objectweb|com\\.google|net\\.fabricmc)\\.");
    static final ClassLoader LOADER = new GameClassLoader();
    private static IMixinTransformer transformer;
    /** Mixin's global properties, kept in memory, with one key a name. */
    private static final Map<String, IPropertyKey> KEYS = new ConcurrentHashMap<>();
    private static final Map<IPropertyKey, Object> PROPERTIES = new ConcurrentHashMap<>();

    @Override
    public String getName()
    {
        return "Fabric Loader stand-in";
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    /** The game's classes load only once Mixin is set up, so it starts in the DEFAULT phase. */
    @Override
    public MixinEnvironment.Phase getInitialPhase()
    {
        return MixinEnvironment.Phase.DEFAULT;
    }

    @Override
    public IClassProvider getClassProvider()
    {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider()
    {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider()
    {
        return null;
    }

    @Override
    public IClassTracker getClassTracker()
    {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail()
    {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents()
    {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer()
    {
        return new ContainerHandleVirtual(this.getName());
    }

    @Override
    public InputStream getResourceAsStream(String name)
    {
        return PARENT.getResourceAsStream(name);
    }

    @Override
    public URL[] getClassPath()
    {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException
    {
        return this.findClass(name, true);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException
    {
        return Class.forName(name, initialize, LOADER);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException
    {
        return Class.forName(name, initialize, PARENT);
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException
    {
        return this.getClassNode(name, true);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException
    {
        return this.getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException
    {
        // runTransformers is ignored here, and the node always comes from the untransformed class
        // file, whereas Fabric Loader's service passes the flag on when it fetches the bytes.
        byte[] bytes = readClass(name);
        ClassNode node = new ClassNode();

        if (bytes == null)
        {
            throw new ClassNotFoundException(name);
        }

        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    /** The class file's bytes from the parent's classpath, or null where there is none. */
    private static byte[] readClass(String name) throws ClassNotFoundException
    {
        try (InputStream in = PARENT.getResourceAsStream(name.replace('.', '/') + ".class"))
        {
            return in == null ? null : in.readAllBytes();
        }
        catch (IOException e)
        {
            throw new ClassNotFoundException(name, e);
        }
    }

    private static class GameClassLoader extends ClassLoader
    {
        GameClassLoader()
        {
            super(PARENT);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
        {
            if (PARENT_FIRST.matcher(name).lookingAt())
            {
                return super.loadClass(name, resolve);
            }

            synchronized (this.getClassLoadingLock(name))
            {
                Class<?> loaded = this.findLoadedClass(name);
                return loaded != null ? loaded : this.findClass(name);
            }
        }

        /** A class with no class file is one that Mixin generates. */
        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException
        {
            byte[] bytes = readClass(name);

            if (transformer == null)
            {
                MixinServiceStandIn service = (MixinServiceStandIn) MixinService.getService();
                transformer = service.getInternal(IMixinTransformerFactory.class).createTransformer();
            }

            bytes = bytes == null
                    ? transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name)
                    : transformer.transformClassBytes(name, name, bytes);

            if (bytes == null)
            {
                throw new ClassNotFoundException(name);
            }

            return this.defineClass(name, bytes, 0, bytes.length);
        }
    }

    @Override
    public IPropertyKey resolveKey(String name)
    {
        return KEYS.computeIfAbsent(name, n -> new IPropertyKey() { });
    }

    @Override
    public <T> T getProperty(IPropertyKey key)
    {
        return this.getProperty(key, null);
    }

    @Override
    public void setProperty(IPropertyKey key, Object value)
    {
        PROPERTIES.put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue)
    {
        return (T) PROPERTIES.getOrDefault(key, defaultValue);
    }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue)
    {
        return String.valueOf(this.getProperty(key, defaultValue));
    }
}
