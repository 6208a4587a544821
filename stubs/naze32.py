#!/usr/bin/env python3
"""Stand-in for a Naze32 flight controller board, a device that is not rebuilt here.

It opens a pseudo-terminal, prints the path to connect to and serves the board's CLI on it in the
answer forms that NazeCommunicator parses, keeping features, mixer, map and settings in memory.
"""
import os
import time
import tty

FEATURES = ["PPM", "VBAT", "INFLIGHT_ACC_CAL", "SERIALRX", "MOTOR_STOP", "SERVO_TILT", "GPS", "FAILSAFE", "TELEMETRY"]
MIXERS = ["TRI", "QUADP", "QUADX", "BI", "GIMBAL", "Y6", "HEX6", "FLYING_WING", "Y4", "HEX6X", "OCTOX8"]
SETTINGS = {"looptime": 3500, "midrc": 1500, "minthrottle": 1150, "maxthrottle": 1850, "mincommand": 1000, "vbatscale": 110}
start = time.time()


def defaults():
    return {"features": {"MOTOR_STOP"}, "mixer": "QUADX", "map": "AETR1234", "settings": dict(SETTINGS)}


def command(board, line):
    """Returns the answer lines to one CLI command."""
    name, _, arg = line.partition(" ")
    if line == "version":
        return ["Naze32 stand-in CLI version 2.2 / " + time.strftime("%b %d %Y")]
    if line == "status":
        return ["System Uptime: %d seconds, Voltage: 118 * 0.1V" % (time.time() - start),
                "Detected sensors: ACC BARO MAG  ACCHW: MPU6050",
                "Cycle Time: %d, I2C Errors: 0" % board["settings"]["looptime"]]
    if line == "feature list":
        return ["Available features: " + " ".join(FEATURES)]
    if line == "feature":
        return ["Enabled features: " + " ".join(f for f in FEATURES if f in board["features"])]
    if name == "feature" and arg.lstrip("-") in FEATURES:
        if arg.startswith("-"):
            board["features"].discard(arg[1:])
            return ["Disabled " + arg[1:]]
        board["features"].add(arg)
        return ["Enabled " + arg]
    if line == "mixer list":
        return ["Available mixers: " + " ".join(MIXERS)]
    if line == "mixer":
        return ["Current mixer: " + board["mixer"]]
    if name == "mixer" and arg.upper() in MIXERS:
        board["mixer"] = arg.upper()
        return ["Mixer set to " + board["mixer"]]
    if line == "map":
        return ["Current assignment: " + board["map"]]
    if name == "map" and sorted(arg.upper()) == sorted("AETR1234"):
        board["map"] = arg.upper()
        return []
    if line == "set":
        return ["Current settings:"] + ["%s = %d" % item for item in board["settings"].items()]
    setting, _, value = arg.partition("=")
    if name == "set" and setting.strip() in board["settings"] and value.strip().lstrip("-").isdigit():
        board["settings"][setting.strip()] = int(value)
        return ["%s set to %d" % (setting.strip(), int(value))]
    return ["Unknown command or invalid argument"]


def main():
    master, slave = os.openpty()
    tty.setraw(slave)
    print(os.ttyname(slave), flush=True)
    board, cli, pending = defaults(), False, b""
    while True:
        pending += os.read(master, 1024)
        while b"\n" in pending:
            raw, pending = pending.split(b"\n", 1)
            line = raw.decode(errors="replace").strip()
            if not cli:
                if line == "#":
                    cli = True
                    os.write(master, b"Entering CLI Mode, type 'exit' to return\r\n# ")
                continue
            if line == "defaults":
                board, cli, answer = defaults(), False, ["Resetting to defaults...", "Rebooting..."]
            elif line == "exit":
                cli, answer = False, ["Saving...", "Rebooting..."]
            else:
                answer = command(board, line)
            # every command is echoed behind the prompt, so it comes back as a line "# <command>"
            os.write(master, "\r\n".join([line] + answer).encode() + (b"\r\n# " if cli else b"\r\n"))


if __name__ == "__main__":
    main()
