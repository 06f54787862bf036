// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.resources.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.block.model.FaceBakery;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Reads the blockstate and model files of the client's resources and bakes a SimpleBakedModel for
 * every block state (keyed as BlockModelShaper.stateToModelLocation) and every item with an item
 * model (keyed ModelResourceLocation.inventory). Parents are followed, "#" texture references
 * resolved, each element face baked by FaceBakery and turned by its variant's x and y rotation;
 * builtin/generated gives each layerN texture as a flat element with tint index N. A variant
 * listing several models bakes the first (the game picks one per position by weight); multipart
 * blockstates are not read. A vanilla block without a blockstate file (the stand-in ships few of
 * vanilla's assets) gets vanilla's usual model: cube_all of its own texture, block/NAME.
 */
public class ModelBakery {
    private final MultiPackResourceManager resources;
    private final FaceBakery faceBakery = new FaceBakery();
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();
    private final Map<String, BakedModel> baked = new HashMap<>();

    public ModelBakery(MultiPackResourceManager resources) {
        this.resources = resources;
    }

    public Map<ModelResourceLocation, BakedModel> bakeModels() {
        Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            JsonObject variants = json(id.withPath(p -> "blockstates/" + p + ".json"))
                    .map(file -> file.getAsJsonObject("variants")).orElse(null);
            if (variants == null && id.getNamespace().equals("minecraft")
                    && block.defaultBlockState().getRenderShape() == RenderShape.MODEL) {
                variants = JsonParser.parseString("{\"\":{\"model\":{\"parent\":\"minecraft:block/cube_all\","
                        + "\"textures\":{\"all\":\"" + id.withPath(p -> "block/" + p) + "\"}}}}").getAsJsonObject();
            }
            if (variants == null) continue;
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                ModelResourceLocation location = BlockModelShaper.stateToModelLocation(state);
                Set<String> values = Set.of(location.variant().split(","));
                for (Map.Entry<String, JsonElement> entry : variants.entrySet()) {
                    if (!entry.getKey().isEmpty() && !values.containsAll(List.of(entry.getKey().split(",")))) continue;
                    JsonElement chosen = entry.getValue();
                    JsonObject variant = (chosen.isJsonArray() ? chosen.getAsJsonArray().get(0) : chosen).getAsJsonObject();
                    JsonElement model = variant.get("model");
                    // Only the variant's x and y are read; uvlock, which the game honours, is
                    // ignored, so textures always turn with the faces.
                    models.put(location, bake(model.isJsonObject() ? model.getAsJsonObject()
                            : model(ResourceLocation.parse(model.getAsString())), number(variant, "x"), number(variant, "y")));
                    break;
                }
            }
        }
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            json(id.withPath(p -> "models/item/" + p + ".json"))
                    .ifPresent(model -> models.put(ModelResourceLocation.inventory(id), bake(model, 0, 0)));
        }
        return models;
    }

    private Optional<JsonObject> json(ResourceLocation file) {
        return resources.getResource(file).map(MultiPackResourceManager::readJson);
    }

    /** A model file; a missing one is empty (no elements, missing textures). */
    private JsonObject model(ResourceLocation name) {
        return json(name.withPath(p -> "models/" + p + ".json")).orElseGet(JsonObject::new);
    }

    private static int number(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsInt() : 0;
    }

    /** A model with its parents folded in (the child's textures and elements winning), baked once per rotation. */
    private BakedModel bake(JsonObject model, int xRot, int yRot) {
        return baked.computeIfAbsent(model + "@" + xRot + "," + yRot, key -> {
            Map<String, String> textures = new HashMap<>();
            JsonArray elements = null;
            JsonElement ambientOcclusion = null;
            boolean generated = false;
            JsonObject at = model;
            for (int depth = 0; at != null && depth < 32; depth++) {
                if (at.has("textures")) {
                    for (var texture : at.getAsJsonObject("textures").entrySet()) textures.putIfAbsent(texture.getKey(), texture.getValue().getAsString());
                }
                // The nearest model with an elements key wins, even an empty array, whereas the
                // game goes on to the parent when a model's elements are empty.
                if (elements == null) elements = at.getAsJsonArray("elements");
                if (ambientOcclusion == null) ambientOcclusion = at.get("ambientocclusion");
                ResourceLocation parent = at.has("parent") ? ResourceLocation.parse(at.get("parent").getAsString()) : null;
                generated = parent != null && parent.getPath().equals("builtin/generated");
                at = parent == null || generated ? null : model(parent);
            }
            // Only flat front and back faces per layer; the game's generated item models also get
            // edge faces along each sprite's opaque pixels.
            if (generated) {
                elements = new JsonArray();
                for (int layer = 0; textures.containsKey("layer" + layer); layer++) {
                    String face = "{\"texture\":\"#layer" + layer + "\",\"tintindex\":" + layer + "}";
                    elements.add(JsonParser.parseString("{\"from\":[0,0,7.5],\"to\":[16,16,8.5],\"faces\":{\"north\":"
                            + face + ",\"south\":" + face + "}}"));
                }
            }
            Matrix4f turn = new Matrix4f().translate(0.5F, 0.5F, 0.5F).rotateY((float) Math.toRadians(-yRot))
                    .rotateX((float) Math.toRadians(-xRot)).translate(-0.5F, -0.5F, -0.5F);
            Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
            List<BakedQuad> unculled = new ArrayList<>();
            for (JsonElement e : elements == null ? new JsonArray() : elements) {
                JsonObject element = e.getAsJsonObject();
                Vector3f from = vector(element.getAsJsonArray("from"));
                Vector3f to = vector(element.getAsJsonArray("to"));
                for (var entry : element.getAsJsonObject("faces").entrySet()) {
                    JsonObject face = entry.getValue().getAsJsonObject();
                    Direction cull = face.has("cullface") ? Direction.byName(face.get("cullface").getAsString()) : null;
                    float[] uv = null;
                    if (face.has("uv")) {
                        uv = new float[4];
                        for (int i = 0; i < 4; i++) uv[i] = face.getAsJsonArray("uv").get(i).getAsFloat();
                    }
                    BlockElementFace elementFace = new BlockElementFace(cull, face.has("tintindex") ? face.get("tintindex").getAsInt() : -1,
                            face.get("texture").getAsString(), new BlockFaceUV(uv, number(face, "rotation")));
                    // Element rotation is passed as null and shade as true, so an element's own
                    // rotation and shade keys are ignored, unlike the game.
                    BakedQuad quad = faceBakery.bakeQuad(from, to, elementFace, sprite(textures, elementFace.texture()),
                            Direction.byName(entry.getKey()), BlockModelRotation.X0_Y0, null, true);
                    if (xRot != 0 || yRot != 0) {
                        quad = turn(quad, turn);
                        cull = cull == null ? null : turn(cull, turn);
                    }
                    (cull == null ? unculled : culled.computeIfAbsent(cull, d -> new ArrayList<>())).add(quad);
                }
            }
            // gui_light and display are not read: both flags follow only whether the model is
            // generated, and the model carries no transforms.
            return new SimpleBakedModel(unculled, culled, ambientOcclusion == null || ambientOcclusion.getAsBoolean(),
                    !generated, !generated, sprite(textures, "#particle"));
        });
    }

    private static Vector3f vector(JsonArray xyz) {
        return new Vector3f(xyz.get(0).getAsFloat(), xyz.get(1).getAsFloat(), xyz.get(2).getAsFloat());
    }

    /** The sprite a texture reference ends at; an unresolved reference is the missing texture. */
    private TextureAtlasSprite sprite(Map<String, String> textures, String reference) {
        String name = reference;
        for (int depth = 0; name != null && name.startsWith("#") && depth < 32; depth++) name = textures.get(name.substring(1));
        ResourceLocation id = name == null || name.startsWith("#") ? ResourceLocation.withDefaultNamespace("missingno") : ResourceLocation.parse(name);
        return sprites.computeIfAbsent(id, TextureAtlasSprite::new);
    }

    /** The quad turned by the variant rotation: positions about the block centre, its face and normal. */
    private static BakedQuad turn(BakedQuad quad, Matrix4f turn) {
        int[] vertices = quad.getVertices().clone();
        Direction facing = turn(quad.getDirection(), turn);
        for (int o = 0; o < vertices.length; o += 8) {
            Vector3f p = turn.transformPosition(new Vector3f(Float.intBitsToFloat(vertices[o]),
                    Float.intBitsToFloat(vertices[o + 1]), Float.intBitsToFloat(vertices[o + 2])));
            vertices[o] = Float.floatToRawIntBits(p.x);
            vertices[o + 1] = Float.floatToRawIntBits(p.y);
            vertices[o + 2] = Float.floatToRawIntBits(p.z);
            vertices[o + 7] = FaceBakery.packNormal(facing);
        }
        return new BakedQuad(vertices, quad.getTintIndex(), facing, quad.getSprite(), quad.isShade(), quad.hasAmbientOcclusion());
    }

    private static Direction turn(Direction direction, Matrix4f turn) {
        Vector3f n = turn.transformDirection(new Vector3f(direction.getStepX(), direction.getStepY(), direction.getStepZ()));
        for (Direction d : Direction.values()) {
            if (Math.round(n.x) == d.getStepX() && Math.round(n.y) == d.getStepY() && Math.round(n.z) == d.getStepZ()) return d;
        }
        return direction;
    }
}
