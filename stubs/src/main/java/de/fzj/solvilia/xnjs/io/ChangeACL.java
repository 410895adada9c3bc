// Stand-in for the host server.
package de.fzj.solvilia.xnjs.io;

public class ChangeACL{
}
