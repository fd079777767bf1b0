package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Fabric Loader: reads every fabric.mod.json on the class path, applies the mods'
 * mixin configs with the real Mixin library to classes as they load, then calls each "main"
 * entrypoint. Runs once per JVM, before any mixin target is loaded.
 */
public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Path gameDir = Path.of("").toAbsolutePath();
    private boolean launched;

    private FabricLoaderImpl() {}

    @Override
    public Path getConfigDir() { return gameDir.resolve("config"); }

    public static synchronized void launch(Path gameDir) throws Exception {
        if (INSTANCE.launched) return;
        INSTANCE.launched = true;
        INSTANCE.gameDir = gameDir.toAbsolutePath();
        ClassLoader loader = FabricLoaderImpl.class.getClassLoader();
        List<JsonObject> mods = new ArrayList<>();
        // Every fabric.mod.json on the class path is taken, with no dependency, version or
        // duplicate checks, unlike Fabric Loader.
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }

        MixinBootstrap.init();
        for (JsonObject mod : mods) {
            for (JsonElement config : list(mod, "mixins")) {
                // An object entry's environment is ignored, so client-only mixin configs are
                // applied too, unlike Fabric Loader.
                Mixins.addConfiguration(config.isJsonObject()
                        ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinServiceStandIn.transformerFactory.createTransformer();
        ThreadLocal<Boolean> busy = ThreadLocal.withInitial(() -> false);
        // Mixins reach classes through a Java agent, not through a dedicated class loader as in
        // Fabric Loader.
        ByteBuddyAgent.install().addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader classLoader, String name, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                // Only the application's own classes, and never while Mixin itself is loading one.
                if (classLoader != loader || redefined != null || name == null || busy.get()
                        || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/")
                        || name.startsWith("com/google/")) return null;
                busy.set(true);
                try {
                    byte[] out = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                    return out == bytes ? null : out;
                } catch (Throwable error) {
                    error.printStackTrace();
                    throw error;
                } finally {
                    busy.set(false);
                }
            }
        });

        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null) continue;
            // Only main entrypoints run and any adapter is ignored; Fabric Loader also runs server
            // entrypoints on a server.
            for (JsonElement entry : list(entrypoints, "main")) {
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                ((ModInitializer) Class.forName(name, true, loader).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
    }

    private static List<JsonElement> list(JsonObject object, String key) {
        List<JsonElement> out = new ArrayList<>();
        if (object.has(key)) object.getAsJsonArray(key).forEach(out::add);
        return out;
    }
}
