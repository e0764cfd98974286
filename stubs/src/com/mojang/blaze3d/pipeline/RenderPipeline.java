// Stand-in for blaze3d's RenderPipeline: only a name, nothing is rendered.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
