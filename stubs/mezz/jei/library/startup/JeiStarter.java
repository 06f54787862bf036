// Stand-in for JEI (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package mezz.jei.library.startup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IRecipeLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

/**
 * JEI on the client: constructs the @JeiPlugin classes the loader found; once a world is joined
 * (when its recipes and tags arrive) it collects the plugins' recipes into a runtime and hands that
 * runtime to each plugin.
 */
public final class JeiStarter {
    /** The category of ingredient information pages. */
    public static final RecipeType<IngredientInfoRecipe> INFORMATION =
            new RecipeType<>(ResourceLocation.fromNamespaceAndPath("jei", "information"), IngredientInfoRecipe.class);
    private static final List<IModPlugin> PLUGINS = new ArrayList<>();
    /** The runtime of the joined world; null before. */
    public static @Nullable IJeiRuntime runtime;

    /** An information page: the stacks it is shown for and its text. */
    public record IngredientInfoRecipe(List<ItemStack> ingredients, List<Component> description) {}

    public record Focus<V>(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) implements IFocus<V> {}

    /** JEI loading on the client: registers itself as a mod, constructs its plugins, waits for a world. */
    public static void load() {
        ModList.get().add(new ModContainer("jei", BusBuilder.builder().build()));
        for (ModLoader.ScanEntry entry : ModLoader.annotated(JeiPlugin.class)) {
            try {
                PLUGINS.add((IModPlugin) Class.forName(entry.className()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("JEI plugin " + entry.className() + " failed", e);
            }
        }
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, e -> start());
    }

    private static void start() {
        Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
        IRecipeRegistration registration = (ingredient, description) -> recipes.computeIfAbsent(INFORMATION, t -> new ArrayList<>())
                .add(new IngredientInfoRecipe(List.of(new ItemStack(ingredient)), List.of(description)));
        PLUGINS.forEach(p -> p.registerRecipes(registration));
        IJeiRuntime jei = new Runtime(recipes);
        runtime = jei;
        PLUGINS.forEach(p -> p.onRuntimeAvailable(jei));
    }

    private record Runtime(Map<RecipeType<?>, List<Object>> recipes) implements IJeiRuntime {
        /** Every registered item, as its default stack. */
        @Override
        public IIngredientManager getIngredientManager() {
            return new IIngredientManager() {
                @Override
                @SuppressWarnings("unchecked")
                public <V> Collection<V> getAllIngredients(IIngredientType<V> type) {
                    if (type.getIngredientClass() != ItemStack.class) return List.of();
                    return (Collection<V>) BuiltInRegistries.ITEM.stream().map(ItemStack::new).filter(s -> !s.isEmpty()).toList();
                }
            };
        }

        @Override
        public IRecipeManager getRecipeManager() {
            return new IRecipeManager() {
                @Override
                public Optional<RecipeType<?>> getRecipeType(ResourceLocation uid) {
                    return recipes.keySet().stream().filter(t -> t.uid().equals(uid)).findFirst();
                }

                @Override
                public <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> type) {
                    return () -> recipes.getOrDefault(type, List.of()).stream().<R>map(type.recipeClass()::cast);
                }
            };
        }

        /** The stand-in has no recipe screen to open. */
        @Override
        public IRecipesGui getRecipesGui() {
            return new IRecipesGui() {
                @Override
                public <V> void show(IFocus<V> focus) {}
            };
        }

        @Override
        public IJeiHelpers getJeiHelpers() {
            return () -> new IFocusFactory() {
                @Override
                public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) {
                    return new Focus<>(role, type, ingredient);
                }
            };
        }
    }
}
