// Stand-in for Minecraft 1.20.1: net.minecraft.core.Direction (a block face)
package net.minecraft.core;

public enum Direction { }
