/*
 * Turns a JSON path document into PathData by replaying its commands onto a PathBuilder. parse
 * walks each entry of "paths", wraps its commands in beginPath and endPath, and hands every
 * command to apply, which maps the name to one builder call. The Y flip runs only after all paths
 * are built, and the builder's subpaths are then wrapped in the result.
 */
package com.talrerel.engine.core.assets.loader.path;

import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.assets.error.AssetException;
import com.talrerel.engine.core.cache.path.PathData;
import com.talrerel.scene.path.PathBuilder;

import java.io.ByteArrayInputStream;

/**
 * Reads a path file: {"paths": [[["lineTo", x, y], ["lineToRelative", dx, dy], ["closePath"]], ...],
 * "invertY": false}. Each command names a {@link com.talrerel.scene.path.PathConsumer} method and
 * gives its arguments.
 */
public final class PathParser {
    private final BaseJsonReader reader;

    public PathParser(BaseJsonReader reader) {
        this.reader = reader;
    }

    public PathData parse(String json) {
        JsonValue root = reader.parse(new ByteArrayInputStream(json.getBytes()));
        PathBuilder builder = new PathBuilder();
        // JsonValue children form a linked list walked through child and next. Each inner array
        // becomes one beginPath and endPath pair, even when it holds no commands.
        for (JsonValue path = root.require("paths").child; path != null; path = path.next) {
            builder.beginPath();
            for (JsonValue command = path.child; command != null; command = command.next) {
                apply(builder, command);
            }
            builder.endPath();
        }
        // This runs after every path is built, so the flip covers all subpaths. A missing
        // "invertY" counts as false, while a missing "paths" makes require fail.
        if (root.getBoolean("invertY", false)) {
            builder.invertY();
        }
        return new PathData(builder.subPaths);
    }

    private static void apply(PathBuilder builder, JsonValue command) {
        // Element 0 is the command name and the rest are read by index. For example, ["lineTo", 3,
        // 4] calls lineTo(3, 4), and any extra elements are ignored.
        String name = command.getString(0);
        switch (name) {
            case "lineTo":
                builder.lineTo(command.getFloat(1), command.getFloat(2));
                break;
            case "lineToRelative":
                builder.lineToRelative(command.getFloat(1), command.getFloat(2));
                break;
            case "horizontalLineTo":
                builder.horizontalLineTo(command.getFloat(1));
                break;
            case "horizontalLineToRelative":
                builder.horizontalLineToRelative(command.getFloat(1));
                break;
            case "horizontalLineToOrigin":
                builder.horizontalLineToOrigin();
                break;
            case "verticalLineToRelative":
                builder.verticalLineToRelative(command.getFloat(1));
                break;
            case "curveTo":
                builder.curveTo(command.getFloat(1), command.getFloat(2));
                break;
            case "curveToRelative":
                builder.curveToRelative(command.getFloat(1), command.getFloat(2));
                break;
            case "closePath":
                builder.closePath();
                break;
            // One unknown name aborts the whole parse, so no PathData is returned for that file.
            default:
                throw new AssetException("Path Parser", "Unknown path command : " + name);
        }
    }
}
