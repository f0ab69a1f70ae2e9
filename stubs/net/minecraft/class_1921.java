// Stand-in for a Minecraft type that this mod names only in signatures.
package net.minecraft;

public class class_1921
{
}
