// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Three coordinates; "~" is relative to the source, and a whole absolute x or z aims at the block's centre. */
public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {

    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));

    /** vec3 */
    public static Vec3Argument m_120841_() { return new Vec3Argument(); }

    /** getVec3 */
    public static Vec3 m_120844_(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class).resolve(ctx.getSource().m_81371_());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Coordinate x = coordinate(reader, start, true);
        Coordinate y = coordinate(reader, start, false);
        Coordinate z = coordinate(reader, start, true);
        return new Coordinates(x, y, z);
    }

    private static Coordinate coordinate(StringReader reader, int start, boolean centre) throws CommandSyntaxException {
        if (reader.getCursor() > start) {
            if (!reader.canRead() || reader.peek() != ' ') {
                reader.setCursor(start);
                throw INCOMPLETE.createWithContext(reader);
            }
            reader.skip();
        }
        if (!reader.canRead()) {
            reader.setCursor(start);
            throw INCOMPLETE.createWithContext(reader);
        }
        // Only '~' is recognised here. Minecraft's Vec3Argument also reads a leading '^' as local
        // coordinates, which this stub does not handle.
        boolean relative = reader.peek() == '~';
        if (relative) reader.skip();
        int numberStart = reader.getCursor();
        double value = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
        boolean whole = reader.getString().substring(numberStart, reader.getCursor()).indexOf('.') < 0;
        return new Coordinate(relative, !relative && centre && whole ? value + 0.5 : value);
    }

    record Coordinate(boolean relative, double value) {
        double resolve(double origin) { return relative ? origin + value : value; }
    }

    /** Parsed coordinates, resolved against the source's position when the command runs. */
    public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {
        Vec3 resolve(Vec3 origin) {
            return new Vec3(x.resolve(origin.f_82479_), y.resolve(origin.f_82480_), z.resolve(origin.f_82481_));
        }
    }
}
